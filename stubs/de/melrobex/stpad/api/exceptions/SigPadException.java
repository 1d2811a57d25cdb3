// Stand-in for the pad maker's SDK, with a simulated pad.
package de.melrobex.stpad.api.exceptions;

public class SigPadException extends Exception {

    public SigPadException(String message, Throwable cause) {
        super(message, cause);
    }
}
