// Stand-in for the pad maker's SDK, with a simulated pad.
package de.melrobex.stpad.enums;

public enum SigPadAlign {
    LEFT
}
