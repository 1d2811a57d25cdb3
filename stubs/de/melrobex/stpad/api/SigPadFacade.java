// Stand-in for the pad maker's SDK, with a simulated pad.
package de.melrobex.stpad.api;

import de.melrobex.stpad.api.exceptions.SigPadException;

/** Finds the simulated pads: as many as the system property stpad.devices says, 1 when unset. */
public class SigPadFacade {

    private static final SigPadFacade INSTANCE = new SigPadFacade();

    private SigPadDevice[] devices = new SigPadDevice[0];

    public static SigPadFacade getInstance() {
        return INSTANCE;
    }

    public void initializeApi() throws SigPadException {
        try {
            devices = new SigPadDevice[Integer.parseInt(System.getProperty("stpad.devices", "1"))];
        } catch (NumberFormatException e) {
            throw new SigPadException("stpad.devices is no whole number", e);
        }
        for (int i = 0; i < devices.length; i++) {
            devices[i] = new SigPadDevice();
        }
    }

    public void finalizeApi() {
        devices = new SigPadDevice[0];
    }

    public SigPadDevice[] getSignatureDevices() {
        return devices;
    }
}
