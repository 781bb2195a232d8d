/*
 * Describes an order as an immutable serializable value, with totals kept as strings, a date
 * written through IsoDateSerializer, and line items.
 */
package com.bellaria.osb.data

import kotlinx.serialization.Serializable
import java.util.Date

/**
 * Missing orderDate defaults to construction time, even when decoding; table, type and items also
 * default.
 */
@Serializable
data class OCPOSCFDOrder(
    val orderNumber: String,
    val tableNumber: String = "",
    val orderType: OCPOSOrderType = OCPOSOrderType.QUICK_ORDER,
    val subTotal: String,
    val discountTotal: String,
    val taxTotal: String,
    val amountTotal: String,
    @Serializable(with = IsoDateSerializer::class)
    val orderDate: Date = Date(),
    val items: List<OCPOSOrderItem> = emptyList()
)
