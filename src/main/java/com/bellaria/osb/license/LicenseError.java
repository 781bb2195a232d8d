/*
 * Each constant pairs a license failure kind with fixed text, which LicenseException takes as its
 * message when it is built from the constant alone.
 */
package com.bellaria.osb.license;

/** Why a license operation failed, with a user-facing message. */
public enum LicenseError {
    INVALID_KEY("Invalid license key"),
    REVOKED("This license key has been revoked"),
    EXPIRED("This license has expired"),
    DEVICE_MISMATCH("This key is already registered to another device"),
    TYPE_MISMATCH("This key is not an OSB license key"),
    NETWORK("Please check your network connection"),
    SERVER("Server error");

    public final String message;

    LicenseError(String message) {
        this.message = message;
    }
}
