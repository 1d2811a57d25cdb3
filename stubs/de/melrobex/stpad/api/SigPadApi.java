// Stand-in for the pad maker's SDK, with a simulated pad.
package de.melrobex.stpad.api;

import de.melrobex.stpad.api.events.DisconnectListener;
import de.melrobex.stpad.api.events.HotspotListener;
import de.melrobex.stpad.enums.SigPadAlign;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class SigPadApi {

    /** Display pixels per inch of the simulated pad. */
    private static final int RESOLUTION = 100;

    private final SigPadDevice device;
    private Font font;

    public SigPadApi(SigPadDevice device) {
        this.device = device;
    }

    public void openDevice(DisconnectListener listener) {
        if (device.open) {
            throw new IllegalStateException("device already open");
        }
        device.open = true;
        device.disconnectListener = listener;
    }

    /** Closing ends a running capture and shows the standby image. */
    public void closeDevice() {
        device.open = false;
        device.capturing = false;
        SigPadDevice.paint(device.display, device.standbyImage);
    }

    /** Kept for closed times, and shown at once while closed. */
    public void setStandbyImage(BufferedImage image) {
        device.standbyImage = image;
        if (!device.open) {
            SigPadDevice.paint(device.display, image);
        }
    }

    public void eraseDisplay() {
        SigPadDevice.paint(device.display, null);
    }

    public void setImageFromStore(ImageMemory memory) {
        SigPadDevice.paint(device.display, memory.image);
    }

    public void setImage(int x, int y, BufferedImage image, ImageMemory memory) {
        Graphics2D g = memory.image.createGraphics();
        g.drawImage(image, x, y, null);
        g.dispose();
    }

    public void setFont(Font font) {
        this.font = font;
    }

    /** Draws the text from x, y in the set font, wrapped at spaces to the given width. */
    public void setTextWrapped(int x, int y, int width, SigPadAlign align, String text, ImageMemory memory) {
        Graphics2D g = memory.image.createGraphics();
        g.setFont(font);
        g.setColor(Color.BLACK);
        FontMetrics metrics = g.getFontMetrics();
        int baseline = y + metrics.getAscent();
        String line = null;
        for (String word : text.split(" ")) {
            if (line != null && metrics.stringWidth(line + " " + word) > width) {
                g.drawString(line, x, baseline);
                baseline += metrics.getHeight();
                line = word;
            } else {
                line = line == null ? word : line + " " + word;
            }
        }
        g.drawString(line, x, baseline);
        g.dispose();
    }

    public void addHotSpot(SigPadRectangle hotspot) {
        device.hotspots.add(hotspot);
    }

    public void clearHotSpots() {
        device.hotspots.clear();
    }

    public void setHotSpotEventHandler(HotspotListener listener) {
        device.hotspotListener = listener;
    }

    public void setSignRect(SigPadRectangle signRect) {
        device.signRect = signRect;
    }

    public void clearSignRect() {
        device.signRect = null;
    }

    public boolean isCaptureInProgress() {
        return device.capturing;
    }

    public void startSignature() {
        device.ink.clear();
        device.capturing = true;
    }

    public void retrySignature() {
        device.ink.clear();
    }

    public void confirmSignature() {
        device.capturing = false;
    }

    public void cancelSignature(boolean erase) {
        device.capturing = false;
        device.ink.clear();
    }

    /**
     * The sign area scaled by dpi over the pad's resolution, white, with the captured strokes
     * drawn black penWidth wide; no alpha, as JPEG and BMP writers refuse it.
     */
    public BufferedImage saveSignatureAsStream(int dpi, int penWidth, boolean addTimestamp, int type) {
        double scale = (double) dpi / RESOLUTION;
        BufferedImage image = new BufferedImage((int) (device.signRect.width * scale),
                (int) (device.signRect.height * scale), BufferedImage.TYPE_INT_RGB);
        SigPadDevice.paint(image, null);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(penWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        for (int[] stroke : device.ink) {
            for (int i = 2; i + 1 < stroke.length; i += 2) {
                g.drawLine((int) (stroke[i - 2] * scale), (int) (stroke[i - 1] * scale),
                        (int) (stroke[i] * scale), (int) (stroke[i + 1] * scale));
            }
        }
        g.dispose();
        return image;
    }
}
