package com.bellaria.osb.license

/**
 * Poll result for a finished pairing, carrying the keyCode it produced.
 */
data class Activated(val keyCode: String) : PairingPoll
