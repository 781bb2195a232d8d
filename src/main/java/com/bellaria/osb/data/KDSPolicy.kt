/*
 * Holds mutable, serializable display settings: a dismissal time, three minute thresholds and four
 * colors, each with a default.
 */
package com.bellaria.osb.data

import kotlinx.serialization.Serializable

/**
 * Defaults give three rising thresholds (5, 10, 15) beside four colors; nothing here enforces that
 * order.
 */
@Serializable
data class KDSPolicy(
    var dismissTime: Double = 30.0,
    var firstThresholdMinutes: Int = 5,
    var secondThresholdMinutes: Int = 10,
    var thirdThresholdMinutes: Int = 15,

    var firstColor: OCPOSColor = OCPOSColor(0.2, 0.7, 0.3),
    var secondColor: OCPOSColor = OCPOSColor(0.95, 0.6, 0.0),
    var thirdColor: OCPOSColor = OCPOSColor(0.95, 0.4, 0.0),
    var fourthColor: OCPOSColor = OCPOSColor(0.85, 0.15, 0.15)
)
