/*
 * Models the pairing flow's phases: three shared data-free instances plus Failed, which carries a
 * message, so the constants compare with == and Failed compares by value.
 */
package com.bellaria.osb.ui.license;

public interface PairPhase {
    // The phases without data are the three Loading instances, told apart by identity.
    PairPhase Loading = PairPhase$Loading.LOADING;
    PairPhase Waiting = PairPhase$Loading.WAITING;
    PairPhase Activating = PairPhase$Loading.ACTIVATING;

    /**
     * Two Failed values with equal message text are equal and hash alike, unlike the Loading
     * instances.
     */
    final class Failed implements PairPhase {
        public final String message;

        public Failed(String message) {
            this.message = message;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Failed)) {
                return false;
            }
            Failed other = (Failed) obj;
            return this.message.equals(other.message);
        }

        @Override
        public final int hashCode() {
            return this.message.hashCode();
        }

        @Override
        public final String toString() {
            // Renders the message unquoted, for example Failed(message=Server error).
            return "Failed(message=" + this.message + ")";
        }
    }
}
