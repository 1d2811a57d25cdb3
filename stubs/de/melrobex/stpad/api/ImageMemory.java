// Stand-in for the pad maker's SDK, with a simulated pad.
package de.melrobex.stpad.api;

import java.awt.image.BufferedImage;

/** An off-screen buffer of the display's size. */
public class ImageMemory {

    final BufferedImage image = new BufferedImage(SigPadDevice.WIDTH, SigPadDevice.HEIGHT, BufferedImage.TYPE_INT_RGB);

    public static ImageMemory requestBackgroundBuffer(SigPadApi api) {
        ImageMemory memory = new ImageMemory();
        SigPadDevice.paint(memory.image, null);
        return memory;
    }
}
