package com.bellaria.osb.data.cloud

import com.bellaria.osb.data.DeliveryChannel
import com.bellaria.osb.data.IsoDateSerializer
import com.bellaria.osb.data.OCPOSJson
import com.bellaria.osb.data.OCPOSOrder
import com.bellaria.osb.data.OCPOSOrderItem
import com.bellaria.osb.data.OCPOSOrderSection
import com.bellaria.osb.data.OCPOSOrderStatus
import com.bellaria.osb.data.OCPOSOrderType
import java.math.BigDecimal
import java.util.Date

/** When the order was placed; the board sorts by it, oldest first. */
val OCPOSOrder.createdOn: Date get() = orderDate

/** Maps the cloud's WebSocket frames and order DTOs to the board's orders. */
object AwsOrderMapper {
    /**
     * The order a WebSocket frame announces, or null for frames that carry none (pongs, item or
     * status notices) or do not parse.
     */
    @Suppress("UNUSED_PARAMETER")
    fun fromAnnouncementJson(bytes: ByteArray, source: String, deviceId: String): AwsOrderDto? =
        runCatching { OCPOSJson.decodeFromString(WsCloudMessage.serializer(), bytes.decodeToString()).order }
            .getOrNull()

    /** Items are grouped into sections by menu category, in the order they first appear. */
    fun toOcposOrder(dto: AwsOrderDto): OCPOSOrder {
        val items = dto.items.orEmpty().mapNotNull {
            runCatching { OCPOSJson.decodeFromJsonElement(AwsOrderItemDto.serializer(), it) }.getOrNull()
        }
        val sections = items.groupBy { it.menu_category_id.orEmpty() }.map { (id, group) ->
            OCPOSOrderSection(id = id, title = group.first().menu_category_label.orEmpty(), items = group.map(::toItem))
        }
        val providerId = dto.provider_id ?: dto.channel?.takeIf { it in DeliveryChannel.catalog }
        return OCPOSOrder(
            orderId = dto.order_id,
            orderNumber = dto.order_number.orEmpty(),
            customerName = dto.customer_name.orEmpty(),
            tableNumber = dto.table_number.orEmpty(),
            orderType = OCPOSOrderType.entries.firstOrNull { it.name.equals(dto.order_type, true) }
                ?: OCPOSOrderType.QUICK_ORDER,
            orderStatus = OCPOSOrderStatus.entries.firstOrNull { it.name.equals(dto.order_status, true) }
                ?: OCPOSOrderStatus.NONE,
            orderDate = dto.order_date?.let { IsoDateSerializer.parseIso8601(it) } ?: Date(),
            items = sections,
            deliveryProviderId = providerId,
            deliveryProviderName = dto.provider_name ?: providerId?.let { DeliveryChannel.catalog[it]?.first },
        )
    }

    private fun toItem(item: AwsOrderItemDto) = OCPOSOrderItem(
        id = item.order_item_id,
        label = item.label.orEmpty(),
        qty = item.qty ?: 1,
        price = item.unit_price?.toBigDecimalOrNull() ?: BigDecimal.ZERO,
        memo = item.memo.orEmpty(),
        modifierItems = item.modifiers.orEmpty().mapIndexed { i, m ->
            OCPOSOrderItem(
                id = "${item.order_item_id}-$i",
                label = m.label.orEmpty(),
                qty = 1,
                price = m.price_adjustment?.toBigDecimalOrNull() ?: BigDecimal.ZERO,
            )
        },
        isCompleted = item.is_completed ?: false,
    )
}
