package com.bellaria.osb.license;

/**
 * Thrown when a license operation fails. The message is user-facing.
 */
public final class LicenseException extends Exception {
    public final String message;

    public LicenseException(LicenseError error, String message) {
        super(message);
        this.message = message;
    }

    /**
     * Uses the error's own text, e.g. EXPIRED gives "This license has expired".
     */
    public LicenseException(LicenseError error) {
        this(error, error.message);
    }

    @Override
    public final String getMessage() {
        return message;
    }
}
