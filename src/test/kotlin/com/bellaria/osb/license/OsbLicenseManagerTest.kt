/*
 * Tests OsbLicenseManager against a MockWebServer whose answers are queued per test and served in
 * order. checkLicense turns the saved LicenseInfo and the validate answer into NotActivated,
 * Valid, Locked or GracePeriod. activate normalises and persists a key or throws a
 * LicenseException, and pollPairing reads the pairing status. saved() writes through persist, so
 * each checkLicense works on the licence persisted last.
 */
package com.bellaria.osb.license

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OsbLicenseManagerTest {
    private val server = MockWebServer()
    /**
     * Milliseconds in one day, used to backdate the last validation.
     */
    private val day = 24L * 60 * 60 * 1000
    /**
     * The last supplier gives the mock server's URL without its trailing slash, so request paths
     * come out as /device/validate.
     */
    private val manager = OsbLicenseManager(
        ApplicationProvider.getApplicationContext(), { "osb-dev-1" }, { "Counter" },
        { server.url("/").toString().trimEnd('/') },
    )

    @After
    fun tearDown() = server.shutdown()

    /**
     * Queues one answer; each request to the server takes the next one in line.
     */
    private fun answer(code: Int, body: String = "{}") = server.enqueue(MockResponse().setResponseCode(code).setBody(body))

    /**
     * Persists a licence last validated the given number of days plus one minute ago, so the age
     * is just past the whole day and 7 falls outside the 7-day window. storeId old-store lets a
     * test see it replaced.
     */
    private fun saved(validatedDaysAgo: Long = 0, expiresAt: Long? = null) = LicenseInfo(
        keyCode = "ABCD-EFGH-IJKL", tenantId = "t1", dataSchema = "s1", expiresAtMillis = expiresAt,
        lastValidatedAtMillis = System.currentTimeMillis() - validatedDaysAgo * day - 60_000, storeId = "old-store",
    ).also { manager.persist(it) }

    @Test
    fun checkLicenseWithNothingSavedIsNotActivated() = runBlocking {
        manager.checkLicense()
        assertEquals(LicenseState.NotActivated, manager.state.value)
    }

    @Test
    fun checkLicenseValidTakesTheServersStoreAndPersists() = runBlocking {
        saved()
        answer(200, """{"valid":true,"storeId":"store-9","storeName":"Main St","features":{"osb":"on"}}""")
        manager.checkLicense()
        // The cast fails unless the state is Valid. The server's store-9 replaces old-store both
        // in the state and in the saved licence.
        val info = (manager.state.value as LicenseState.Valid).info
        assertEquals("store-9", info.storeId)
        assertEquals("store-9", manager.savedLicense?.storeId)
        // The check posts the saved key to /device/validate.
        val sent = server.takeRequest()
        assertEquals("/device/validate", sent.path)
        assertTrue(sent.body.readUtf8().contains("\"keyCode\":\"ABCD-EFGH-IJKL\""))
    }

    @Test
    fun checkLicenseInvalidLocksWithTheReasonForEachCode() = runBlocking {
        saved()
        // Each pass queues one refusal and checks again on the same saved licence. A code outside
        // the four named ones, here OTHER, gives the generic reason.
        mapOf(
            "EXPIRED" to "This license has expired",
            "REVOKED" to "This license has been revoked. Please contact your administrator",
            "DEVICE_MISMATCH" to "Device registration mismatch",
            "TYPE_MISMATCH" to "This key is not an OSB license key",
            "OTHER" to "Unable to verify license",
        ).forEach { (code, reason) ->
            answer(200, """{"valid":false,"code":"$code"}""")
            manager.checkLicense()
            assertEquals(LicenseState.Locked(reason), manager.state.value)
        }
    }

    @Test
    fun unreachableServerGivesGraceWithinSevenDaysThenLocks() = runBlocking {
        val info = saved(validatedDaysAgo = 2)
        // With the server down, a licence validated 2 days ago leaves 5 of 7 grace days, and the
        // state carries the saved info with that count.
        server.shutdown()
        manager.checkLicense()
        assertEquals(LicenseState.GracePeriod(info, 5), manager.state.value)
        // Re-persisting the licence as 7 days old puts it past the window, so the same failure now
        // locks.
        saved(validatedDaysAgo = 7)
        manager.checkLicense()
        assertTrue(manager.state.value is LicenseState.Locked)
    }

    @Test
    fun oddAnswerForAnExpiredLicenseLocks() = runBlocking {
        // An expiry one day past, answered by a 500 with a non-JSON body, locks with the expired
        // reason rather than a grace period, even though the last validation was a minute ago.
        saved(expiresAt = System.currentTimeMillis() - day)
        answer(500, "oops")
        manager.checkLicense()
        assertEquals(LicenseState.Locked("This license has expired"), manager.state.value)
    }

    /**
     * Runs activate and hands back the LicenseException it throws. fail stops the test when
     * nothing is thrown, and the throw after it only satisfies the return type.
     */
    private fun activateError(code: Int, body: String = "{}"): LicenseException {
        answer(code, body)
        try {
            runBlocking { manager.activate("abcd") }
        } catch (e: LicenseException) {
            return e
        }
        fail("activation did not fail"); throw AssertionError()
    }

    @Test
    fun activateSuccessPersistsTheNormalisedKeyAndIsValid() = runBlocking {
        answer(200, """{"tenantId":"t1","dataSchema":"s1","storeId":"store-1","expiresAt":"2027-01-01T00:00:00Z"}""")
        // Surrounding spaces are trimmed and the key is upper-cased before it is stored.
        val info = manager.activate(" abcd-efgh ")
        assertEquals("ABCD-EFGH", info.keyCode)
        // expiresAt is parsed from its ISO string into epoch milliseconds.
        assertEquals(1_798_761_600_000L, info.expiresAtMillis)
        assertEquals(LicenseState.Valid(info), manager.state.value)
        assertEquals(info, manager.getSavedLicense())
    }

    @Test
    fun activateFailuresMapToTheirErrors() {
        // 409 with TYPE_MISMATCH gives that error, but 409 with a body that is not JSON falls back
        // to DEVICE_MISMATCH. 403 gives EXPIRED with that code and REVOKED without one, 404 gives
        // INVALID_KEY, and any other status, here 502, gives a message carrying the status.
        assertEquals(LicenseError.TYPE_MISMATCH.message, activateError(409, """{"code":"TYPE_MISMATCH"}""").message)
        assertEquals(LicenseError.DEVICE_MISMATCH.message, activateError(409, "not json").message)
        assertEquals(LicenseError.EXPIRED.message, activateError(403, """{"code":"EXPIRED"}""").message)
        assertEquals(LicenseError.REVOKED.message, activateError(403).message)
        assertEquals(LicenseError.INVALID_KEY.message, activateError(404).message)
        assertEquals("Activation failed (HTTP 502)", activateError(502).message)
        // None of the failures leaves a licence saved.
        assertNull(manager.getSavedLicense())
    }

    @Test
    fun pollPairingReadsPendingActivatedAndExpired() = runBlocking {
        val session = OsbLicenseManager.PairingSession(code = "ABC123", pairToken = "tok")
        answer(200, """{"status":"pending"}""")
        assertEquals(OsbLicenseManager.PairingPoll.Pending, manager.pollPairing(session))
        answer(200, """{"status":"activated"}""")
        // activated without key_code still counts as Pending; only with a key is it Activated.
        assertEquals(OsbLicenseManager.PairingPoll.Pending, manager.pollPairing(session))
        answer(200, """{"status":"activated","key_code":"KEY-1"}""")
        assertEquals(OsbLicenseManager.PairingPoll.Activated("KEY-1"), manager.pollPairing(session))
        // 404 means the pairing session is gone.
        answer(404)
        assertEquals(OsbLicenseManager.PairingPoll.Expired, manager.pollPairing(session))
    }
}
