/*
 * Drives a signature pad through a disclaimer screen, then a signing screen, then export of the
 * captured signature as Base64 text. The constructor picks the first device found, and open()
 * connects to it. disclaimer() registers a listener whose confirm button calls signature(); the
 * signing screen's listener routes its three buttons to close(), retry() and confirmSignature().
 * Each step updates the shared status field, which callers read through status(), and a disconnect
 * callback sets it to NO_DEVICE.
 */
package de.u2d.equipment;

import de.melrobex.stpad.api.ImageMemory;
import de.melrobex.stpad.api.SigPadApi;
import de.melrobex.stpad.api.SigPadDevice;
import de.melrobex.stpad.api.SigPadFacade;
import de.melrobex.stpad.api.SigPadRectangle;
import de.melrobex.stpad.api.events.DisconnectListener;
import de.melrobex.stpad.api.events.HotspotListener;
import de.melrobex.stpad.api.exceptions.SigPadException;
import de.melrobex.stpad.enums.ImageType;
import de.melrobex.stpad.enums.SigPadAlign;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EvolisSignature {

    private static final Logger LOG = LoggerFactory.getLogger(EvolisSignature.class);

    /**
     * Stays null if init throws before reaching either assignment.
     */
    private SignatureStatus status;
    private SigPadApi api;
    private SigPadDevice device;
    private ImageMemory disclaimerPageMemory;
    private ImageMemory signingPageMemory;

    /**
     * Init failures are only logged, so construction always succeeds; api and device then stay
     * null.
     */
    public EvolisSignature() {
        try {
            init();
        } catch (SigPadException e) {
            LOG.info("could not init signature pad", e);
        }
    }

    /**
     * Reads a classpath image: a missing resource throws IllegalArgumentException, while a read
     * error is logged and yields null.
     */
    private BufferedImage loadImage(String name) {
        InputStream resource = EvolisSignature.class.getClassLoader().getResourceAsStream(name);
        if (resource == null) {
            throw new IllegalArgumentException("file not found!");
        } else {
            try (resource) {
                return ImageIO.read(resource);
            } catch (IOException e) {
                LOG.info("could not read image '" + name + "'", e);
            }
        }
        return null;
    }

    /**
     * If initialization fails, the API is finalized before the wrapped exception is rethrown.
     */
    private SigPadFacade getSigPadFacade() throws SigPadException {
        SigPadFacade facade = null;

        try {
            facade = SigPadFacade.getInstance();
            facade.initializeApi();
        } catch (SigPadException e) {
            facade.finalizeApi();
            throw new SigPadException("unable to initialize SigPadFacade", e);
        }

        return facade;
    }

    private void init() throws SigPadException {
        SigPadDevice[] devices = getSigPadFacade().getSignatureDevices();
        // With no devices, api and device stay unset and status becomes NO_DEVICE.
        if (devices.length == 0) {
            status = SignatureStatus.NO_DEVICE;
            return;
        }
        device = devices[0];
        api = new SigPadApi(device);

        status = SignatureStatus.INACTIVE;
    }

    /**
     * When a capture is running, it is only cancelled and no open is attempted; an
     * IllegalStateException from opening is taken to mean the connection already exists.
     */
    public void open() throws SigPadException {
        if (api.isCaptureInProgress()) {
            // a signature capture is running, cancel it
            api.cancelSignature(true);
        } else {
            try {
                api.openDevice(new SigPadDisconnectListener());
            } catch (IllegalStateException e) {
                LOG.info("connection already opened");
            }
        }
    }

    public void setStandbyImage(BufferedImage image) throws SigPadException {
        // A null image leaves the current standby image in place.
        if (image != null) {
            api.setStandbyImage(image);
        }
    }

    public void setDefaultStandbyImage() throws SigPadException {
        api.setStandbyImage(loadImage("logo_u2d.png"));
    }

    /**
     * Everything is drawn into a background buffer first and then shown in one step with
     * setImageFromStore, after which the hotspots are registered.
     */
    public void disclaimer(String disclaimerText) throws SigPadException {
        // Master Schaubild laden
        disclaimerPageMemory = ImageMemory.requestBackgroundBuffer(api);
        api.eraseDisplay();

        BufferedImage imgOk = loadImage("btn_ok_sigma.png");
        BufferedImage imgCancel = loadImage("btn_cancel_sigma.png");

        api.clearSignRect();
        api.clearHotSpots();

        // Backgroundbild und Buttons und Text
        int textWidth = device.getDisplayWidth() - 2 * 10;
        api.setFont(new Font("Arial", Font.PLAIN, 14));
        api.setTextWrapped(10, 5, textWidth, SigPadAlign.LEFT, disclaimerText, disclaimerPageMemory);
        api.setImage(10, 120, imgCancel, disclaimerPageMemory);
        api.setImage(220, 120, imgOk, disclaimerPageMemory);

        // nun noch die Hotspots für die Buttons festlegen
        SigPadRectangle hotspotCancel = new SigPadRectangle(8, 118, 89, 37, api);
        SigPadRectangle hotspotConfirm = new SigPadRectangle(218, 118, 89, 37, api);

        api.setImageFromStore(disclaimerPageMemory);
        api.addHotSpot(hotspotCancel);
        api.addHotSpot(hotspotConfirm);
        api.setHotSpotEventHandler(new DisclaimerHotspotListener());

        status = SignatureStatus.SHOW_DISCLAIMER;
    }

    /**
     * Runs from the disclaimer listener on confirm, replacing the disclaimer's hotspots with three
     * new buttons and starting capture.
     */
    public void signature() throws SigPadException {
        // Master Schaubild laden
        signingPageMemory = ImageMemory.requestBackgroundBuffer(api);
        BufferedImage imgSignature = loadImage("signature_sigma.png");

        api.eraseDisplay();
        api.clearSignRect();
        api.clearHotSpots();

        // Hintergrundbild des Master Schaubilds aufs Display malen
        api.setImage(0, 0, imgSignature, signingPageMemory);
        api.setImageFromStore(signingPageMemory);
        // erzeuge 3 Hotspots für die Buttons
        SigPadRectangle hotspotCancel = new SigPadRectangle(10, 7, 89, 37, api);
        SigPadRectangle hotspotRetry = new SigPadRectangle(115, 7, 89, 37, api);
        SigPadRectangle hotspotConfirm = new SigPadRectangle(220, 7, 89, 37, api);
        // The add order must match SigningHotspotListener: 0 cancel, 1 retry, 2 confirm.
        api.addHotSpot(hotspotCancel);
        api.addHotSpot(hotspotRetry);
        api.addHotSpot(hotspotConfirm);

        api.setHotSpotEventHandler(new SigningHotspotListener());

        // definiere den Unterschriftsbereich
        api.setSignRect(new SigPadRectangle(10, 54, 300, 96, api));

        // und los geht's...
        api.startSignature();

        status = SignatureStatus.SHOW_SIGNATURE;
    }

    public void confirmSignature() throws SigPadException {
        // The handler is detached first, so further button presses cannot trigger close or retry
        // while the signature is being confirmed.
        api.setHotSpotEventHandler(null);

        api.confirmSignature();

        api.clearHotSpots();

        status = SignatureStatus.SIGNATURE_CAPTURED;
    }

    public void retry() throws SigPadException {
        api.retrySignature();
    }

    /**
     * Closing returns status to INACTIVE, whichever screen was showing.
     */
    public void close() throws SigPadException {
        api.closeDevice();
        status = SignatureStatus.INACTIVE;
    }

    /**
     * The enum's ordinal is passed as the pad's format code, while its lowercase name selects the
     * ImageIO writer.
     */
    public String getSignatureAsImage(int dpi, int penWidth, ImageType imageType) {
        boolean addTimestamp = false;
        BufferedImage image = api.saveSignatureAsStream(dpi, penWidth, addTimestamp, imageType.ordinal());
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Closing the Base64 wrapper flushes the final padding into os, which is why toString is
        // called only after this block.
        try (OutputStream b64os = Base64.getEncoder().wrap(os)) {
            ImageIO.write(image, imageType.name().toLowerCase(), b64os);
        } catch (IOException ioe) {
            throw new UncheckedIOException(ioe);
        }

        return os.toString();
    }

    /**
     * Acts only on release (isPressed false), so a single tap triggers one action.
     */
    private final class DisclaimerHotspotListener implements HotspotListener {

        @Override
        public void pressHotSpot(int hotSpotId, boolean isPressed) {
            if (!isPressed) {
                try {
                    handleHotSpot(hotSpotId);
                } catch (SigPadException e) {
                    LOG.info("could not handle hotspot", e);
                }
            }
        }

        @Override
        public void handleError(SigPadException e) {
        }

        /**
         * Ids not listed are ignored.
         */
        private void handleHotSpot(int hotSpotId) throws SigPadException {
            switch (hotSpotId) {
                case 0:
                    //
                    // disclamer cancelled
                    //
                    close();
                    break;
                case 1:
                    //
                    // disclamer confirmed
                    //
                    signature();
                    break;
            }
        }
    }

    /**
     * Handles the signing screen's buttons, also only on release.
     */
    private final class SigningHotspotListener implements HotspotListener {

        @Override
        public void pressHotSpot(int hotSpotId, boolean isPressed) {
            if (!isPressed) {
                try {
                    handleHotSpot(hotSpotId);
                } catch (SigPadException e) {
                    LOG.info("could not handle hotspot", e);
                }
            }
        }

        @Override
        public void handleError(SigPadException e) {
        }

        private void handleHotSpot(int hotSpotId) throws SigPadException {
            switch (hotSpotId) {
                case 0:
                    close(); // Klick auf ABBRECHEN
                    break;
                case 1:
                    retry(); // Klick auf ERNEUT EINGEBEN
                    break;
                case 2:
                    confirmSignature(); // Klick auf OK
                    break;
            }
        }
    }

    /**
     * Registered by open(); a disconnect only updates status, with no cleanup.
     */
    private final class SigPadDisconnectListener implements DisconnectListener {

        @Override
        public void disconnect() {
            status = SignatureStatus.NO_DEVICE;
            LOG.info("signature pad has been disconnected");
        }

        @Override
        public void handleError(SigPadException e) {
        }
    }

    public SignatureStatus status() {
        return status;
    }
}
