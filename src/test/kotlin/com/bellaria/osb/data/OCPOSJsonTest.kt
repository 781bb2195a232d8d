/*
 * Checks the JSON layer of the order model. A full OCPOSMessage holding two orders, a CFD order
 * and a KDS policy must survive encoding and decoding through OCPOSJson. The BigDecimal and ISO
 * date serializers are tested on their own with the plain Json instance. The file also pins which
 * classes refuse a missing field and the display text of two order statuses.
 */
package com.bellaria.osb.data

import java.math.BigDecimal
import java.util.Date
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class OCPOSJsonTest {
    /**
     * Builds an item with qty 2 and a memo. Each label-to-price pair becomes a one-quantity
     * modifier whose id is the parent id, a dash and the label, e.g. i1-Extra cheese.
     */
    private fun item(id: String, price: String, vararg mods: Pair<String, String>) = OCPOSOrderItem(
        id = id, label = "Item $id", qty = 2, price = BigDecimal(price), memo = "no onions",
        modifierItems = mods.map { (label, p) -> OCPOSOrderItem(id = "$id-$label", label = label, qty = 1, price = BigDecimal(p)) },
    )

    @Test
    fun messageWithOrdersCfdAndPolicyRoundTrips() {
        val date = Date(1_797_000_000_123L)
        // The second order also fills the two trailing arguments, so the round trip covers those
        // fields both left at their defaults and given.
        val orders = listOf(
            OCPOSOrder("o1", "101", "Ann", "", OCPOSOrderType.TAKE_OUT, OCPOSOrderStatus.PREPARING, date,
                listOf(OCPOSOrderSection("s1", "Pizza", listOf(item("i1", "12.30", "Extra cheese" to "1.50"))))),
            OCPOSOrder("o2", "102", "Bob", "7", OCPOSOrderType.DELIVERY, OCPOSOrderStatus.COMPLETED, date,
                listOf(OCPOSOrderSection("s2", "Drinks", listOf(item("i2", "3.00")))), "ubereats", "Uber Eats"),
        )
        val message = OCPOSMessage(
            id = "m1", cmd = OCPOSCommand.NEW, deviceName = "Counter", deviceType = OCPOSDeviceType.OSB,
            createdAt = date, payload = orders,
            payloadCFD = OCPOSCFDOrder("101", "", OCPOSOrderType.QUICK_ORDER, "12.30", "0.00", "1.01", "13.31", date, listOf(item("i3", "12.30"))),
            payloadKDSPolicy = KDSPolicy(firstColor = OCPOSColor(0.1, 0.2, 0.3)),
        )
        val text = OCPOSJson.encodeToString(OCPOSMessage.serializer(), message)
        // The price must be written as a quoted string that keeps its trailing zero, and the
        // command as its enum name.
        assertTrue(text, text.contains("\"price\":\"12.30\"") && text.contains("\"cmd\":\"NEW\""))
        // The decoded message can only equal the original if every BigDecimal keeps its scale,
        // because BigDecimal.equals treats 12.30 and 12.3 as different.
        assertEquals(message, OCPOSJson.decodeFromString(OCPOSMessage.serializer(), text))
    }

    private fun decimal(json: String) = Json.decodeFromString(BigDecimalSerializer.INSTANCE, json) as BigDecimal
    private fun date(json: String) = Json.decodeFromString(IsoDateSerializer.INSTANCE, json) as Date

    @Test
    fun bigDecimalReadsQuotedExactlyBareThroughDoubleAndInvalidAsZero() {
        // A quoted number is read exactly as written, so 12.30 keeps scale 2.
        assertEquals(2, decimal("\"12.30\"").scale())
        // A bare number passes through Double. BigDecimal.valueOf(0.1) goes through the double's
        // shortest string, giving 0.1 with scale 1.
        assertEquals(BigDecimal.valueOf(0.1), decimal("0.1"))
        // Unparseable text and JSON null both give zero instead of an error.
        assertEquals(BigDecimal.ZERO, decimal("\"abc\""))
        assertEquals(BigDecimal.ZERO, decimal("null"))
    }

    @Test
    fun isoDateAcceptsEachLayoutAndSecondsSince2001() {
        val expected = 1_797_501_600_000L // 2026-12-17T10:00:00Z
        assertEquals(expected + 123, date("\"2026-12-17T10:00:00.123Z\"").time)
        // The same instant written with a +02:00 offset decodes to the same time.
        assertEquals(expected, date("\"2026-12-17T12:00:00+02:00\"").time)
        // The space-separated form with no zone also decodes to the same time here.
        assertEquals(expected, date("\"2026-12-17 10:00:00\"").time)
        // A bare number counts seconds from the start of 2001 UTC: 978_307_200_000 ms for that
        // instant plus 1.5 s gives 978_307_201_500.
        assertEquals(978_307_201_500L, date("1.5").time)
        // Text that fits no layout falls back to the current time, so the result can only be
        // checked against a time taken just before.
        val before = System.currentTimeMillis()
        assertTrue(date("\"not a date\"").time >= before)
    }

    @Test
    fun colorAndCommandOnlyRefuseAMissingField() {
        // A color that has only red and blue is refused.
        assertThrows(MissingFieldException::class.java) {
            OCPOSJson.decodeFromString(OCPOSColor.`$serializer`.INSTANCE, """{"red":1.0,"blue":0.5}""")
        }
        // A command-only object without cmd is refused as well.
        assertThrows(MissingFieldException::class.java) {
            OCPOSJson.decodeFromString(OCPOSCommandOnly.`$serializer`.INSTANCE, "{}")
        }
        // With cmd present, the command-only object decodes to that command.
        assertEquals(OCPOSCommand.PICKUP, (OCPOSJson.decodeFromString(OCPOSCommandOnly.`$serializer`.INSTANCE, """{"cmd":"PICKUP"}""") as OCPOSCommandOnly).cmd)
    }

    @Test
    fun completedShowsReadyToPickup() {
        // COMPLETED shows a customer-facing label rather than its enum name, while PREPARING shows
        // its own name.
        assertEquals("READY TO PICKUP", OCPOSOrderStatus.COMPLETED.displayName)
        assertEquals("PREPARING", OCPOSOrderStatus.PREPARING.displayName)
    }
}
