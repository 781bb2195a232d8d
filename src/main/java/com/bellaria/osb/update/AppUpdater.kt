/*
 * Drives an app update through one observable State. check() moves the state from Checking to
 * UpToDate, Available or Error. download() acts only from Available, then moves through
 * Downloading with a progress fraction to ReadyToInstall or Error. The state is held in a Compose
 * mutableStateOf, so composables that read state recompose on every change. appContext must be set
 * before check or download, because the manifest URL and the installed version are both read from
 * it.
 */
package com.bellaria.osb.update

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import com.bellaria.osb.OCPOSApplication
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Checks the cloud's update manifest (`<base URL>/update/manifest.json`, the base URL of the
 * connection settings), downloads the APK it names into the app's files, and exposes each step
 * as [state] for [AppUpdateCard].
 */
object AppUpdater {
    /** What the update server describes: the version, its notes and where its APK is. */
    @Serializable
    data class Manifest(val versionName: String, val notes: String = "", val apkUrl: String)

    /**
     * Error keeps the manifest when a download fails, and has none when the check itself fails.
     */
    sealed interface State {
        data object Idle : State
        data object Checking : State
        data object UpToDate : State
        data class Available(val manifest: Manifest) : State
        data class Downloading(val manifest: Manifest, val progress: Float) : State
        data class ReadyToInstall(val manifest: Manifest, val file: File) : State
        data class Error(val message: String, val manifest: Manifest?) : State
    }

    /** Set by the app at start. */
    lateinit var appContext: Context

    /**
     * A request waits up to 15 seconds to connect, and up to 30 seconds between reads.
     */
    private val client = OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build()
    /**
     * Fields the manifest has beyond versionName, notes and apkUrl are ignored instead of failing
     * the decode.
     */
    private val json = Json { ignoreUnknownKeys = true }
    private val current = mutableStateOf<State>(State.Idle)

    /** Observable by Compose. */
    val state: State get() = current.value

    fun setState(value: State) {
        current.value = value
    }

    /**
     * A null versionName becomes "", so it can never equal a manifest's non-null versionName.
     */
    val installedVersionName: String
        get() = appContext.packageManager.getPackageInfo(appContext.packageName, 0).versionName.orEmpty()

    /**
     * The trimEnd('/') means a base URL ending in "/" still gives a single slash before "update".
     */
    private val manifestUrl: String
        get() = (appContext.applicationContext as OCPOSApplication).repository.connection.baseUrl.trimEnd('/') + "/update/manifest.json"

    /** Fetches the manifest: UpToDate when it names the installed version, else Available. */
    suspend fun check() {
        setState(State.Checking)
        setState(
            try {
                val manifest = withContext(Dispatchers.IO) {
                    client.newCall(Request.Builder().url(manifestUrl).build()).execute().use { res ->
                        if (!res.isSuccessful) throw IllegalStateException("Update check failed (HTTP ${res.code})")
                        // A missing body decodes as "". The decode then fails, and the request
                        // ends in Error.
                        json.decodeFromString(Manifest.serializer(), res.body?.string().orEmpty())
                    }
                }
                // This is plain string equality, so any other version, older or newer, counts as
                // Available.
                if (manifest.versionName == installedVersionName) State.UpToDate else State.Available(manifest)
            } catch (e: Exception) {
                State.Error(e.message ?: "Update check failed", null)
            },
        )
    }

    /** Downloads the available APK into files/updates, reporting progress, then ReadyToInstall. */
    suspend fun download() {
        // Without an Available state, the call returns and leaves the state unchanged. This also
        // covers a second call while a download is running.
        val manifest = (state as? State.Available)?.manifest ?: return
        setState(State.Downloading(manifest, 0f))
        setState(
            try {
                withContext(Dispatchers.IO) {
                    // apkUrl is resolved against the manifest URL, so "osb.apk" is fetched from
                    // the same /update/ path. An absolute URL is used as given. An unparseable one
                    // gives "Bad APK URL".
                    val url = manifestUrl.toHttpUrl().resolve(manifest.apkUrl) ?: throw IllegalStateException("Bad APK URL")
                    // The file is named after the version, so downloading the same version again
                    // overwrites it.
                    val file = File(File(appContext.filesDir, "updates").apply { mkdirs() }, "osb-${manifest.versionName}.apk")
                    client.newCall(Request.Builder().url(url).build()).execute().use { res ->
                        val body = res.body
                        if (!res.isSuccessful || body == null) throw IllegalStateException("Download failed (HTTP ${res.code})")
                        // contentLength() is -1 when the length is unknown. In that case no
                        // progress is published and the state stays at 0f until the download ends.
                        val total = body.contentLength()
                        body.byteStream().use { input ->
                            file.outputStream().use { output ->
                                val buffer = ByteArray(64 * 1024)
                                var done = 0L
                                while (true) {
                                    val n = input.read(buffer)
                                    if (n < 0) break
                                    output.write(buffer, 0, n)
                                    done += n
                                    // For example, a 262144-byte body read in four full 64 KiB
                                    // chunks reports 0.25, 0.5, 0.75 and then 1.0.
                                    if (total > 0) setState(State.Downloading(manifest, done.toFloat() / total))
                                }
                            }
                        }
                    }
                    // withContext returns this value, and setState above publishes it only after
                    // the streams are closed.
                    State.ReadyToInstall(manifest, file)
                }
            } catch (e: Exception) {
                State.Error(e.message ?: "Download failed", manifest)
            },
        )
    }
}
