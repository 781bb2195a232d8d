/*
 * Models one serializable message that pairs a command and its sending device with optional
 * payloads: a list of orders, a display order or a kitchen policy.
 */
package com.bellaria.osb.data

import java.util.Date
import java.util.UUID

import kotlinx.serialization.Serializable

/**
 * If id and createdAt are not given, they default to a new random UUID and the current time.
 */
@Serializable
data class OCPOSMessage(
    val id: String = UUID.randomUUID().toString(),
    val cmd: OCPOSCommand,
    val deviceName: String = "",
    val deviceType: OCPOSDeviceType,
    @Serializable(with = IsoDateSerializer::class)
    val createdAt: Date = Date(),
    val payload: List<OCPOSOrder>? = null,
    val payloadCFD: OCPOSCFDOrder? = null,
    val payloadKDSPolicy: KDSPolicy? = null
)
