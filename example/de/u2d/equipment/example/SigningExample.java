/*
 * Runs one signing on the simulated pad. It checks that a pad is found, then opens it with the
 * default standby image and shows a disclaimer: the first argument, or a built-in text. It then
 * acts as the person at the pad by touching buttons and drawing strokes, printing the status after
 * each step. At the end it prints the captured signature as a Base64-encoded PNG.
 */
package de.u2d.equipment.example;

import de.melrobex.stpad.api.SigPadDevice;
import de.melrobex.stpad.api.SigPadFacade;
import de.melrobex.stpad.enums.ImageType;
import de.u2d.equipment.EvolisSignature;
import de.u2d.equipment.SignatureStatus;

/**
 * One signing on the simulated pad, from disclaimer to captured image: it plays both the caller
 * and the person at the pad, and prints the status after each step.
 */
public class SigningExample {

    public static void main(String[] args) throws Exception {
        EvolisSignature signature = new EvolisSignature();
        System.out.println("found: " + signature.status());
        // Any other status, such as NO_DEVICE or null from a failed device lookup, ends the
        // example before the pad is used.
        if (signature.status() != SignatureStatus.INACTIVE) {
            return;
        }
        SigPadDevice pad = SigPadFacade.getInstance().getSignatureDevices()[0];

        signature.open();
        signature.setDefaultStandbyImage();
        signature.disclaimer(args.length > 0 ? args[0] : "I agree that my signature is stored with my order.");
        System.out.println("disclaimer: " + signature.status());
        pad.touch(260, 135);
        System.out.println("disclaimer OK: " + signature.status());
        pad.draw(30, 120, 80, 70, 130, 120);
        System.out.println("stroke drawn: " + signature.status());
        // As in EvolisSignatureTest, a touch at the top middle retries, so the V-shaped stroke
        // above is dropped and only the next two strokes end up in the image.
        pad.touch(160, 25);
        System.out.println("retry: " + signature.status());
        pad.draw(30, 100, 90, 80, 150, 100, 210, 80);
        pad.draw(40, 130, 280, 130);
        System.out.println("two strokes drawn: " + signature.status());
        pad.touch(260, 25);
        System.out.println("signing OK: " + signature.status());
        System.out.println(signature.getSignatureAsImage(100, 3, ImageType.PNG));
    }
}
