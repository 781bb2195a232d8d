/*
 * Holds one point-of-sale order as a serializable value; every field has a default, so fields
 * absent from input decode to those defaults.
 */
package com.bellaria.osb.data

import java.util.Date
import kotlinx.serialization.Serializable

/**
 * Date has no built-in serializer, so orderDate uses IsoDateSerializer and defaults to the moment
 * the object is created.
 */
@Serializable
data class OCPOSOrder(
    val orderId: String = "",
    val orderNumber: String = "",
    val customerName: String = "",
    val tableNumber: String = "",
    val orderType: OCPOSOrderType = OCPOSOrderType.QUICK_ORDER,
    val orderStatus: OCPOSOrderStatus = OCPOSOrderStatus.RECEIVED,
    @Serializable(with = IsoDateSerializer::class)
    val orderDate: Date = Date(),
    val items: List<OCPOSOrderSection> = emptyList(),
    val deliveryProviderId: String? = null,
    val deliveryProviderName: String? = null
)
