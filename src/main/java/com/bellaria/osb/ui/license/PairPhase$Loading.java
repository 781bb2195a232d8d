/*
 * Holds the three data-free pairing phases as shared instances, told apart only by identity.
 */
package com.bellaria.osb.ui.license;

public final class PairPhase$Loading implements PairPhase {
    public static final PairPhase$Loading WAITING = new PairPhase$Loading();
    public static final PairPhase$Loading LOADING = new PairPhase$Loading();
    public static final PairPhase$Loading ACTIVATING = new PairPhase$Loading();
}
