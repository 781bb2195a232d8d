package com.bellaria.osb.ui.license;

/**
 * Marker for pairing states; Loading and Failed implement it.
 */
public interface PairPhase {
}
