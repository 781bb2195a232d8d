package com.bellaria.osb.license

/**
 * An expired session carries no data, so one shared instance suffices.
 */
object Expired : PairingPoll
