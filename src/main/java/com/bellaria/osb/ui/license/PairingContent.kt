/*
 * Runs a key-less license pairing flow in Compose. The gate screen wraps the pairing content in
 * the user's chosen appearance theme. The content starts a pairing session, shows its code and an
 * optional QR image, and polls the license manager until approval or expiry. One LaunchedEffect,
 * keyed on a restart counter, owns the network loop and writes a phase state that the Column below
 * reads to decide what to render. Bumping the counter cancels the running loop and starts a fresh
 * session.
 */
package com.bellaria.osb.ui.license

import android.graphics.Bitmap
import android.graphics.Color as AndroidColor
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.bellaria.osb.license.OsbLicenseManager
import com.bellaria.osb.ui.OSBViewModel
import com.bellaria.osb.ui.theme.SettingsTheme
import kotlinx.coroutines.delay

@Composable
fun LicenseGateScreen(viewModel: OSBViewModel = viewModel()) {
    val appearance by viewModel.appearance.collectAsStateWithLifecycle()

    SettingsTheme(appearance) {
        PairingContent(viewModel, onBack = null)
    }
}

/**
 * The key-less provisioning flow: shows a QR code and a pairing code, then
 * polls until the pairing is approved or expires.
 */
@Composable
fun PairingContent(
    viewModel: OSBViewModel,
    onBack: (() -> Unit)?,
) {
    // Phase selects the rendered branch, while session is kept separately so the Waiting branch
    // can read the pairing code and URL.
    var phase by remember { mutableStateOf<PairPhase>(PairPhase.Loading) }
    var session by remember { mutableStateOf<OsbLicenseManager.PairingSession?>(null) }
    // Changing this key relaunches the effect, which cancels any loop still running from the
    // previous session.
    var restartKey by remember { mutableIntStateOf(0) }

    LaunchedEffect(restartKey) {
        // Resetting to Loading on every restart hides a stale Failed or Waiting view while the new
        // session is requested.
        phase = PairPhase.Loading
        try {
            val s = viewModel.repo.license.startPairing()
            session = s
            phase = PairPhase.Waiting
            while (true) {
                // pollInterval is treated as seconds and floored at 2, so 0 gives 2000 ms and 5
                // gives 5000 ms; the wait comes before the first poll.
                delay((s.pollInterval.coerceAtLeast(2) * 1000L))
                // Any exception from a poll becomes null and falls into the else branch, so a poll
                // error keeps the loop going instead of reaching the catch below.
                val poll = runCatching { viewModel.repo.license.pollPairing(s) }.getOrNull()
                when (poll) {
                    is OsbLicenseManager.PairingPoll.Activated -> {
                        phase = PairPhase.Activating
                        // activateLicense returns a Result, and only a failure changes the phase;
                        // on success the phase stays Activating here.
                        viewModel.activateLicense(poll.keyCode)
                            .onFailure { phase = PairPhase.Failed(it.message ?: "Activation failed") }
                        return@LaunchedEffect
                    }
                    OsbLicenseManager.PairingPoll.Expired -> {
                        // An expired session is replaced by bumping the key, and the return ends
                        // this coroutine.
                        restartKey++
                        return@LaunchedEffect
                    }
                    else -> { /* still waiting or transient error — keep polling */ }
                }
            }
        } catch (e: Exception) {
            // Reached when startPairing throws, so a failure to obtain a session shows the error
            // with a retry button.
            phase = PairPhase.Failed(e.message ?: "Network error")
        }
    }

    Column(
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Binding phase to p gives a smart cast, so the Failed branch can read its message.
        when (val p = phase) {
            PairPhase.Loading -> {
                CircularProgressIndicator()
                Text("Preparing activation code…", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            PairPhase.Activating -> {
                CircularProgressIndicator()
                Text("Activating…", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            is PairPhase.Failed -> {
                Text(p.message, color = MaterialTheme.colorScheme.error, fontSize = 14.sp, textAlign = TextAlign.Center)
                // Retry reuses the same restart mechanism as expiry, requesting a brand-new
                // session.
                Button(onClick = { restartKey++ }) { Text("Try Again") }
            }
            PairPhase.Waiting -> {
                // The local copy allows a smart cast on the delegated state, and a null session
                // renders nothing here.
                val s = session
                if (s != null) {
                    Text("Activate This Display", fontSize = 22.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurface)
                    // Render the pairing URL as a 512×512 QR bitmap; encoding errors leave it null.
                    val qr = remember(s.pairUrl) {
                        // A null pairUrl yields no QR, so only the typed code and the waiting
                        // indicator are shown.
                        s.pairUrl?.let { url ->
                            runCatching {
                                val matrix = QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 512, 512, mapOf(EncodeHintType.MARGIN to 1))
                                // Pixels are row-major, so index i maps to x = i % 512 and y = i /
                                // 512; for example, i = 1025 is x = 1, y = 2.
                                val pixels = IntArray(512 * 512) { i ->
                                    if (matrix.get(i % 512, i / 512)) AndroidColor.BLACK else AndroidColor.WHITE
                                }
                                Bitmap.createBitmap(pixels, 512, 512, Bitmap.Config.RGB_565)
                            }.getOrNull()
                        }
                    }
                    if (qr != null) {
                        Image(bitmap = qr.asImageBitmap(), contentDescription = null,
                            modifier = Modifier.size(220.dp).background(Color.White, RoundedCornerShape(16.dp)).padding(12.dp))
                        Text("Scan with your phone, sign in, and approve.", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
                    }
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("or enter this code on the store website", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        // Splits the code after three characters for readability, so "ABC123"
                        // displays as "ABC 123".
                        Text("${s.code.take(3)} ${s.code.drop(3)}", fontSize = 44.sp, fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace, letterSpacing = 6.sp, color = MaterialTheme.colorScheme.onSurface)
                    }
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        CircularProgressIndicator(strokeWidth = 2.dp, modifier = Modifier.size(14.dp))
                        Text("Waiting for approval…", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
        }
        // Shown under every phase, so the caller can leave even while loading or failed.
        if (onBack != null) TextButton(onClick = onBack) { Text("Back") }
    }
}
