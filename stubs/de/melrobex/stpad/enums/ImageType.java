// Stand-in for the pad maker's SDK, with a simulated pad.
package de.melrobex.stpad.enums;

/** The ordinal is the pad's type code; the lower-cased name is an ImageIO format. */
public enum ImageType {
    BMP, JPEG, PNG
}
