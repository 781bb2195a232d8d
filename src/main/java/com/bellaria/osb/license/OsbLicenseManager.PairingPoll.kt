package com.bellaria.osb.license

/**
 * Sealed, so a when over poll results needs no else branch.
 */
sealed interface PairingPoll
