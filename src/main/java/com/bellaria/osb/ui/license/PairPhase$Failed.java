package com.bellaria.osb.ui.license;

import androidx.compose.animation.Scale$$ExternalSyntheticOutline0;

public final class PairPhase$Failed implements PairPhase {
    public final String message;

    /**
     * message must not be null, since equals and hashCode call methods on it.
     */
    public PairPhase$Failed(String message) {
        this.message = message;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PairPhase$Failed)) {
            return false;
        }
        PairPhase$Failed other = (PairPhase$Failed) obj;
        // Two failures with the same message text are equal.
        return this.message.equals(other.message);
    }

    @Override
    public final int hashCode() {
        return this.message.hashCode();
    }

    @Override
    public final String toString() {
        return Scale$$ExternalSyntheticOutline0.m("Failed(message=", this.message, ")");
    }
}
