package com.bellaria.osb.ui.license;

/**
 * Without an equals override, the three instances are distinct by identity and never equal one
 * another.
 */
public final class PairPhase$Loading implements PairPhase {
    public static final PairPhase$Loading FIRST_INSTANCE = new PairPhase$Loading();
    public static final PairPhase$Loading INSTANCE = new PairPhase$Loading();
    public static final PairPhase$Loading SECOND_INSTANCE = new PairPhase$Loading();
}
