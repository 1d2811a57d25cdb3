/*
 * Checks EvolisSignature against the simulated pad from the stubs. JUnit makes a new test instance
 * per test, so each test gets a fresh signature and looks up the first simulated device again; the
 * signature is opened before every test. The tests then act as the person at the pad with touch,
 * press and draw. They assert on the status, on dark pixels of the pad's display, and on the
 * Base64 images it exports, decoded with ImageIO.
 */
package de.u2d.equipment;

import static de.u2d.equipment.SignatureStatus.*;
import static org.junit.jupiter.api.Assertions.*;

import de.melrobex.stpad.api.SigPadDevice;
import de.melrobex.stpad.api.SigPadFacade;
import de.melrobex.stpad.enums.ImageType;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.lang.management.ManagementFactory;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EvolisSignatureTest {

    private final EvolisSignature signature = new EvolisSignature();
    /**
     * Field initializers run top to bottom, so this device is looked up only after the
     * EvolisSignature above has been constructed.
     */
    private final SigPadDevice pad = SigPadFacade.getInstance().getSignatureDevices()[0];

    @BeforeEach
    void open() throws Exception {
        signature.open();
    }

    /** Whether the image has a dark pixel in the area from x0, y0 to x1, y1 exclusive. */
    private static boolean ink(BufferedImage image, int x0, int y0, int x1, int y1) {
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                // Only the lowest byte, the blue channel, is compared; on these black-and-white
                // images that tells black (0) from white (255).
                if ((image.getRGB(x, y) & 0xff) < 128) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    void findsThePadOrNone() {
        // With stpad.devices unset the stub facade makes one pad. "0" makes an empty device array,
        // and "x" makes initializeApi throw SigPadException, for which the test expects status()
        // to be null.
        assertEquals(INACTIVE, new EvolisSignature().status());
        try {
            System.setProperty("stpad.devices", "0");
            assertEquals(NO_DEVICE, new EvolisSignature().status());
            System.setProperty("stpad.devices", "x");
            assertNull(new EvolisSignature().status());
        } finally {
            // Cleared so that later tests, which build EvolisSignature in field initializers, get
            // the default single pad again.
            System.clearProperty("stpad.devices");
        }
    }

    @Test
    void openGoesOnWhenOpenAndCancelsARunningCapture() throws Exception {
        // The signature is already open from the @BeforeEach method, yet a second open must not
        // throw, although the stub's openDevice throws IllegalStateException on an open device.
        assertDoesNotThrow(signature::open);
        signature.signature();
        pad.draw(20, 100, 300, 100);
        signature.open();
        pad.draw(20, 120, 300, 120);
        // The test expects ink from neither stroke: the y=100 stroke belongs to the capture that
        // reopening must cancel, and the y=120 stroke comes when no capture has been started.
        assertFalse(ink(ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(
                signature.getSignatureAsImage(100, 4, ImageType.PNG)))), 0, 0, 300, 96));
    }

    @Test
    void standbyImageShowsWhileClosed() throws Exception {
        signature.setStandbyImage(new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB));
        // Null is expected to keep the black 320x160 image, which is why the display centre must
        // still be dark after close.
        signature.setStandbyImage(null);
        signature.disclaimer("text");
        signature.close();
        assertTrue(ink(pad.getDisplay(), 160, 80, 161, 81));
        // This cast needs a Unix JVM with the com.sun.management bean. The loop below must add
        // fewer than 10 open file descriptors over 20 calls.
        var os = (com.sun.management.UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        long handles = os.getOpenFileDescriptorCount();
        for (int i = 0; i < 20; i++) {
            signature.setDefaultStandbyImage();
        }
        assertTrue(os.getOpenFileDescriptorCount() < handles + 10);
        // The default standby image is expected to leave no dark pixel on the closed display.
        assertFalse(ink(pad.getDisplay(), 0, 0, 320, 160));
    }

    @Test
    void disclaimerWrapsTextAndItsButtonsActOnRelease() throws Exception {
        // Sixty words are far wider than the 320-pixel display, so they fit only when wrapped. Ink
        // must appear in the text area, and none in the columns from x=311 on.
        signature.disclaimer("word ".repeat(60));
        assertEquals(SHOW_DISCLAIMER, signature.status());
        assertTrue(ink(pad.getDisplay(), 10, 40, 310, 110));
        assertFalse(ink(pad.getDisplay(), 311, 0, 320, 160));
        // Touching the left button cancels back to INACTIVE, so the signature has to be opened
        // again before the next disclaimer.
        pad.touch(50, 135);
        assertEquals(INACTIVE, signature.status());

        signature.open();
        signature.disclaimer("text");
        // Pressing alone keeps the disclaimer; only the release (down=false) moves on to
        // SHOW_SIGNATURE.
        pad.press(260, 135, true);
        assertEquals(SHOW_DISCLAIMER, signature.status());
        pad.press(260, 135, false);
        assertEquals(SHOW_SIGNATURE, signature.status());
    }

    @Test
    void signingRetriesAndCapturesTheStrokesAsImage() throws Exception {
        signature.signature();
        pad.touch(50, 25);
        assertEquals(INACTIVE, signature.status());

        signature.open();
        signature.signature();
        assertEquals(SHOW_SIGNATURE, signature.status());
        // Sequence: stroke at y=60, retry at 160,25, stroke at y=140, confirm at 260,25.
        pad.draw(20, 60, 300, 60);
        pad.touch(160, 25);
        pad.draw(20, 140, 300, 140);
        pad.touch(260, 25);
        assertEquals(SIGNATURE_CAPTURED, signature.status());
        // Once captured, further touches must not change the status.
        pad.touch(50, 25);
        assertEquals(SIGNATURE_CAPTURED, signature.status());
        for (ImageType type : ImageType.values()) {
            // At 200 dpi the stub scales display pixels by 200/100=2, so a width of 600 means a
            // sign area 300 pixels wide. Pixel (200,172) lies on the kept y=140 stroke. The
            // retried y=60 stroke would fall in the top 120 rows, which must stay blank.
            byte[] bytes = Base64.getDecoder().decode(signature.getSignatureAsImage(200, 4, type));
            var reader = ImageIO.getImageReaders(ImageIO.createImageInputStream(new ByteArrayInputStream(bytes)));
            // ImageIO reports bmp, JPEG and png as format names, so comparing upper case matches
            // the enum names.
            assertEquals(type.name(), reader.next().getFormatName().toUpperCase());
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            assertEquals(600, image.getWidth());
            assertTrue(ink(image, 200, 172, 201, 173));
            assertFalse(ink(image, 0, 0, 600, 120));
        }
    }

    @Test
    void closeAndDisconnect() throws Exception {
        signature.disclaimer("text");
        signature.close();
        // Unplugging a closed pad does nothing in the stub, so the status stays INACTIVE. After
        // open, unplugging calls the disconnect listener and the expected status becomes
        // NO_DEVICE.
        pad.unplug();
        assertEquals(INACTIVE, signature.status());
        signature.open();
        pad.unplug();
        assertEquals(NO_DEVICE, signature.status());
    }
}
