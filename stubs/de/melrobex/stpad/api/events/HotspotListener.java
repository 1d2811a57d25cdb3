// Stand-in for the pad maker's SDK, with a simulated pad.
package de.melrobex.stpad.api.events;

import de.melrobex.stpad.api.exceptions.SigPadException;

public interface HotspotListener {

    void pressHotSpot(int hotSpotId, boolean isPressed);

    void handleError(SigPadException e);
}
