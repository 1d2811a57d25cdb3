// Stand-in for the pad maker's SDK, with a simulated pad.
package de.melrobex.stpad.api;

import java.awt.Rectangle;

/** An area of the display, in display pixels. */
public class SigPadRectangle extends Rectangle {

    public SigPadRectangle(int x, int y, int width, int height, SigPadApi api) {
        super(x, y, width, height);
    }
}
