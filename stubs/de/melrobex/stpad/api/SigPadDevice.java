// Stand-in for the pad maker's SDK, with a simulated pad.
package de.melrobex.stpad.api;

import de.melrobex.stpad.api.events.DisconnectListener;
import de.melrobex.stpad.api.events.HotspotListener;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A simulated pad with a 320x160 display. Beside getDisplayWidth, its public methods are the
 * person at the pad.
 */
public class SigPadDevice {

    static final int WIDTH = 320;
    static final int HEIGHT = 160;

    final BufferedImage display = ImageMemory.requestBackgroundBuffer(null).image;
    final List<SigPadRectangle> hotspots = new ArrayList<>();
    /** The captured strokes, as x,y pairs relative to the sign area. */
    final List<int[]> ink = new ArrayList<>();
    HotspotListener hotspotListener;
    DisconnectListener disconnectListener;
    SigPadRectangle signRect;
    BufferedImage standbyImage;
    boolean open;
    boolean capturing;

    /** Whitens the target, then draws the image, if any, at its top left corner. */
    static void paint(BufferedImage target, BufferedImage image) {
        Graphics2D g = target.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, target.getWidth(), target.getHeight());
        g.drawImage(image, 0, 0, null);
        g.dispose();
    }

    public int getDisplayWidth() {
        return WIDTH;
    }

    /** The display as a person sees it. */
    public BufferedImage getDisplay() {
        return display;
    }

    /** Presses and releases that display point. */
    public void touch(int x, int y) {
        press(x, y, true);
        press(x, y, false);
    }

    /** Presses (down) or releases that display point: a hotspot there tells the handler. */
    public void press(int x, int y, boolean down) {
        HotspotListener listener = hotspotListener;
        if (!open || listener == null) {
            return;
        }
        for (int id = 0; id < hotspots.size(); id++) {
            if (hotspots.get(id).contains(x, y)) {
                listener.pressHotSpot(id, down);
                return;
            }
        }
    }

    /** One pen stroke of x,y pairs: while a capture runs, its points in the sign area are kept. */
    public void draw(int... xy) {
        if (capturing) {
            int[] stroke = new int[xy.length];
            int length = 0;
            for (int i = 0; i + 1 < xy.length; i += 2) {
                if (signRect.contains(xy[i], xy[i + 1])) {
                    stroke[length++] = xy[i] - signRect.x;
                    stroke[length++] = xy[i + 1] - signRect.y;
                }
            }
            ink.add(Arrays.copyOf(stroke, length));
        }
    }

    /** Pulls the cable: the open connection ends and its DisconnectListener is told. */
    public void unplug() {
        if (open) {
            open = false;
            disconnectListener.disconnect();
        }
    }
}
