/*
 * Serializable item holding a text label and an exact decimal price, converted by
 * BigDecimalSerializer.
 */
package com.bellaria.osb.data

import java.math.BigDecimal

import kotlinx.serialization.Serializable

@Serializable
data class OCPOSModifierItem(
    val label: String,
    @Serializable(with = BigDecimalSerializer::class)
    val price: BigDecimal
)
