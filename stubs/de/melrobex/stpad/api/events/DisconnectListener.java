// Stand-in for the pad maker's SDK, with a simulated pad.
package de.melrobex.stpad.api.events;

import de.melrobex.stpad.api.exceptions.SigPadException;

public interface DisconnectListener {

    void disconnect();

    void handleError(SigPadException e);
}
