/*
 * Lifecycle states of a signature pad, from no device to a captured signature.
 */
package de.u2d.equipment;

public enum SignatureStatus {
    NO_DEVICE, INACTIVE, SHOW_DISCLAIMER, SHOW_SIGNATURE, SIGNATURE_CAPTURED;
}
