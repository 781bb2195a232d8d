/*
 * Renders one of two column bodies of a license settings card, picked by classId, by calling the
 * Compose runtime directly through the Composer passed in. The four captured values have a
 * different meaning in each body, and each body casts them to what it needs. The card body reads a
 * LicenseState and shows a checking card, activated content, locked content or an activation form.
 * It hands them callbacks bound to the view model, remembered in the slot table so they stay
 * stable across recompositions. The details body shows an optional error, the masked key, license
 * rows, a list of services with on/off icons, and a deactivate button that updates the captured
 * dialog state. Every startReplaceableGroup and startReusableNode must be paired, in reverse
 * order, with its end call, because the composer matches slots by position.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")
@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

package com.bellaria.osb.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Key
import androidx.compose.material3.LocalColorScheme
import androidx.compose.material3.LocalTypography
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathNode
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.bellaria.osb.license.LicenseInfo
import com.bellaria.osb.license.LicenseService
import com.bellaria.osb.license.LicenseState
import com.bellaria.osb.ui.OSBScreenFlagSetter
import com.bellaria.osb.ui.OSBViewModel
import kotlinx.coroutines.CoroutineScope
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The filled circle of a service that is off, built once. */
private var _circle: ImageVector? = null

/**
 * Composable lambda object for a ColumnScope body, whose meaning depends on classId. With classId
 * 0, the captured values are the view model, a coroutine scope, the license State and the
 * error-message state. With any other classId, they are the error message, the LicenseInfo, the
 * short device id and the deactivate-dialog flag.
 */
@OptIn(InternalComposeApi::class)
class LicenseCardContent(
    val firstCaptured: Any?,
    val secondCaptured: Any?,
    val thirdCaptured: Any?,
    val capturedState: MutableState<*>,
    val classId: Int,
) : (ColumnScope, Composer, Int) -> Unit {

    /**
     * Called by Compose with the column scope, the composer and the changed flags, which both
     * bodies use for their skip test.
     */
    override fun invoke(column: ColumnScope, composer: Composer, changed: Int) {
        // Only classId 0 selects the card body; every other value falls through to the details
        // body.
        when (classId) {
            0 -> licenseCard(column, composer, changed)
            else -> licenseDetails(column, composer, changed)
        }
    }

    private fun licenseCard(
        column: ColumnScope,
        composer: Composer,
        changed: Int,
    ) {
        // These casts throw ClassCastException if the captured values were supplied in a different
        // order or with other types.
        val viewModel = firstCaptured as OSBViewModel
        val scope = secondCaptured as CoroutineScope
        val licenseState = thirdCaptured as State<*>
        // When the flag test passes and the composer is skipping, skipToGroupEnd keeps the
        // previous output and nothing below runs.
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // Reading licenseState.value during composition subscribes this body to the State, so a
        // new LicenseState triggers recomposition and picks another branch.
        when (val state = licenseState.value as LicenseState) {
            is LicenseState.Checking -> {
                // Each state branch opens its own group under a distinct key, so switching states
                // replaces the previous branch's slots instead of misreading them.
                composer.startReplaceableGroup(-1533746286)
                // While the license is being checked, only a fixed card with the Key icon and a
                // prebuilt content lambda is shown.
                SettingsCard(
                    "License",
                    Icons.Filled.Key,
                    AccentLicense,
                    null,
                    `ComposableSingletons$SettingsScreenKt`.`_lambda$_1784504298`,
                    composer,
                    24966,
                    8,
                )
                composer.endReplaceableGroup()
            }
            is LicenseState.Valid -> {
                composer.startReplaceableGroup(-1533737536)
                val info = state.info
                // The error message comes from the shared captured state; a non-String value there
                // would fail this cast.
                val errorMsg = capturedState.value as String?
                composer.startReplaceableGroup(5004770)
                // The bound reference to deactivateLicense is stored in the slot table and rebuilt
                // only on first composition or when a different view model instance arrives, so
                // ActivatedContent gets the same lambda on every recomposition.
                val viewModelChanged = composer.changedInstance(viewModel)
                var onDeactivate = composer.rememberedValue()
                if (viewModelChanged || onDeactivate == Composer.Empty) {
                    onDeactivate = viewModel::deactivateLicense
                    composer.updateRememberedValue(onDeactivate)
                }
                composer.endReplaceableGroup()
                ActivatedContent(info, errorMsg, null, onDeactivate as () -> Unit, composer, 392)
                composer.endReplaceableGroup()
            }
            is LicenseState.GracePeriod -> {
                // The grace-period warning is built from daysLeft; for example, daysLeft 3 gives
                // "Offline mode — re-verification required within 3 day(s)".
                composer.startReplaceableGroup(-1533732992)
                val info = state.info
                val errorMsg = capturedState.value as String?
                val warning = "Offline mode — re-verification required within " + state.daysLeft + " day(s)"
                composer.startReplaceableGroup(5004770)
                val viewModelChanged = composer.changedInstance(viewModel)
                var onDeactivate = composer.rememberedValue()
                if (viewModelChanged || onDeactivate == Composer.Empty) {
                    onDeactivate = viewModel::deactivateLicense
                    composer.updateRememberedValue(onDeactivate)
                }
                composer.endReplaceableGroup()
                // Unlike the Valid branch, this call passes the warning text as the third
                // argument.
                ActivatedContent(info, errorMsg, warning, onDeactivate as () -> Unit, composer, 8)
                composer.endReplaceableGroup()
            }
            is LicenseState.Locked -> {
                composer.startReplaceableGroup(-1533724647)
                val reason = state.reason
                val errorMsg = capturedState.value as String?
                composer.startReplaceableGroup(5004770)
                // The locked state remembers two callbacks, recheckLicense for retry and
                // deactivateLicense, each in its own group. Their order must stay fixed, because
                // each group reads the slot at its position.
                val retryChanged = composer.changedInstance(viewModel)
                var onRetry = composer.rememberedValue()
                if (retryChanged || onRetry == Composer.Empty) {
                    onRetry = viewModel::recheckLicense
                    composer.updateRememberedValue(onRetry)
                }
                composer.endReplaceableGroup()
                composer.startReplaceableGroup(5004770)
                val deactivateChanged = composer.changedInstance(viewModel)
                var onDeactivate = composer.rememberedValue()
                if (deactivateChanged || onDeactivate == Composer.Empty) {
                    onDeactivate = viewModel::deactivateLicense
                    composer.updateRememberedValue(onDeactivate)
                }
                composer.endReplaceableGroup()
                LockedContent(reason, errorMsg, onRetry as () -> Unit, onDeactivate as () -> Unit, composer, 0)
                composer.endReplaceableGroup()
            }
            is LicenseState.NotActivated -> {
                composer.startReplaceableGroup(-1533715948)
                val errorMsg = capturedState.value as String?
                val deviceName = viewModel.deviceName.value
                composer.startReplaceableGroup(-1633490746)
                // The non-short-circuit `or` makes both changedInstance checks run every time, so
                // each keeps its slot up to date; the activation action is rebuilt when either the
                // scope or the view model changes.
                val inputsChanged = composer.changedInstance(scope) or composer.changedInstance(viewModel)
                var onActivate = composer.rememberedValue()
                if (inputsChanged || onActivate == Composer.Empty) {
                    // The three-string activation callback passed to ActivationForm is this
                    // LicenseActivationAction built from the scope and view model.
                    onActivate = LicenseActivationAction(scope, 0, viewModel)
                    composer.updateRememberedValue(onActivate)
                }
                composer.endReplaceableGroup()
                ActivationForm(errorMsg, deviceName, onActivate as (String, String, String) -> Unit, composer, 0)
                composer.endReplaceableGroup()
            }
            else -> {
                // Any other LicenseState subtype opens and closes an empty group and then throws
                // NoWhenBranchMatchedException.
                composer.startReplaceableGroup(-1533746938)
                composer.endReplaceableGroup()
                throw NoWhenBranchMatchedException()
            }
        }
    }

    private fun licenseDetails(
        column: ColumnScope,
        composer: Composer,
        changed: Int,
    ) {
        // In the details body, firstCaptured holds the error message, secondCaptured the license
        // info, thirdCaptured the short device id, and capturedState the dialog flag.
        val errorMsg = firstCaptured as String?
        val info = secondCaptured as LicenseInfo
        val deviceIdShort = thirdCaptured as String?
        val showDeactivateDialog = capturedState as MutableState<Any?>
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }

        // A null error message still opens an empty group under its own key, so the later slots
        // keep the same position whether or not the error text is shown.
        if (errorMsg == null) {
            composer.startReplaceableGroup(1006875195)
            composer.endReplaceableGroup()
        } else {
            composer.startReplaceableGroup(1006875196)
            val bodySmall = composer.consume(LocalTypography).bodySmall
            TextKt.Text__4IGK_g(errorMsg, null, AccentAmber, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, bodySmall, composer, 384, 0, 65530)
            composer.endReplaceableGroup()
        }

        // Keys longer than four characters are shown masked except for the last four, in dash-separated groups of four.
        var formattedKey = info.keyCode
        val validatedDate = info.lastValidatedAtMillis
        val keyChars = formattedKey.filter { it != '-' }
        // Keys of four characters or fewer, counted without dashes, are shown exactly as stored,
        // dashes included.
        if (keyChars.length > 4) {
            // For example, "ABCD-EFGH-IJKL" gives 12 characters, so 8 bullets plus "IJKL", chunked
            // into "••••-••••-IJKL".
            formattedKey = ("\u2022".repeat(keyChars.length - 4) + keyChars.takeLast(4)).chunked(4).joinToString("-")
        }

        KeyValueRow("License Key", formattedKey, composer, 6)
        // A missing device type is shown as "OSB".
        KeyValueRow("Device Type", info.deviceType ?: "OSB", composer, 6)

        val storeId = info.storeId
        // Both branches open a group under a different key and share the single
        // endReplaceableGroup below.
        if (storeId == null) {
            composer.startReplaceableGroup(1007119909)
        } else {
            composer.startReplaceableGroup(1007119910)
            // A blank or missing store name falls back to "Store " plus the first 8 characters of
            // the id; for example, an id "abc123456789" shows "Store abc12345".
            KeyValueRow("Store", info.storeName?.ifBlank { null } ?: ("Store " + storeId.take(8)), composer, 6)
        }
        composer.endReplaceableGroup()

        KeyValueRow("Device ID", deviceIdShort, composer, 6)

        val expiresAt = info.expiresAtMillis
        if (expiresAt == null) {
            composer.startReplaceableGroup(1007312946)
        } else {
            composer.startReplaceableGroup(1007312947)
            // The expiry millis are converted with toLong and formatted with US month names in the
            // JVM's default time zone.
            KeyValueRow(
                "Expires",
                SimpleDateFormat("MMM d, yyyy", Locale.US).format(Date(expiresAt.toLong())),
                composer,
                6,
            )
        }
        composer.endReplaceableGroup()

        // A last-validated time of 0 or less is treated as never verified, so the row is left out.
        if (validatedDate > 0L) {
            composer.startReplaceableGroup(1140875593)
            KeyValueRow(
                "Last Verified",
                SimpleDateFormat("MMM d, yyyy 'at' h:mm a", Locale.US).format(Date(validatedDate)),
                composer,
                6,
            )
        } else {
            composer.startReplaceableGroup(978962145)
        }
        composer.endReplaceableGroup()

        // The divider uses the theme's outlineVariant at 60% alpha.
        DividerKt.HorizontalDivider_9IZ8Weo(
            null, 0.0f,
            composer.consume(LocalColorScheme).outlineVariant.copy(alpha = 0.6f),
            composer, 0,
        )
        val titleSmall = composer.consume(LocalTypography).titleSmall
        TextKt.Text__4IGK_g(
            "Available Services", null,
            composer.consume(LocalColorScheme).onSurfaceVariant, 0L,
            FontWeight.Companion.SemiBold, null, 0L, null, 0L, 0, false, 0, 0,
            titleSmall, composer, 196614, 0, 65498,
        )

        // One outer group wraps the whole loop, so the per-service groups inside it are matched by
        // position, once per LicenseService entry.
        composer.startReplaceableGroup(1140890270)
        for (service in LicenseService.entries) {
            // A service counts as on only if the features map holds exactly the string "true"
            // under its rawValue; a null map, a missing key or any other value counts as off.
            val isOn = info.features?.get(service.rawValue) == "true"

            // Row layout, written out against the composer.
            composer.startReplaceableGroup(693286680)
            // The row spaces its children 8 dp apart and centers them vertically.
            val rowMeasurePolicy = ComposeLayoutCalls.rowMeasurePolicy(Arrangement.spacedBy(8.dp), Alignment.CenterVertically, composer)
            composer.startReplaceableGroup(-1323940314)
            val compositeKeyHash = composer.compoundKeyHash
            val localMap = composer.currentCompositionLocalMap
            val materializer = ComposeLayoutCalls.modifierMaterializerOf(Modifier) as ComposableLambdaImpl
            // On first composition a new ComposeUiNode is created; on later ones, the existing
            // node at this position is reused.
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(ComposeUiNode.Constructor)
            } else {
                composer.useNode()
            }
            // The measure policy and the resolved composition locals are pushed to the node on
            // every pass.
            Updater<ComposeUiNode>(composer).set(rowMeasurePolicy, ComposeUiNode.SetMeasurePolicy)
            Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
            // The composite key hash is written only when the node is inserted or when the
            // remembered hash differs from the current one.
            if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
                composer.updateRememberedValue(compositeKeyHash)
                composer.apply(compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
            }
            // The materializer applies the plain Modifier to the row node before its children are
            // composed.
            materializer.invoke(SkippableUpdater<ComposeUiNode>(composer), composer, 0)
            composer.startReplaceableGroup(2058660585)

            val icon: ImageVector
            if (isOn) {
                icon = Icons.Filled.CheckCircle
            } else {
                // Filled circle icon, built once and cached.
                var circle = _circle
                if (circle == null) {
                    // The path draws a filled circle of radius 10 centered at (12, 12) in a
                    // 24-unit viewport. It is stored in _circle, so later off-state rows reuse the
                    // same vector.
                    val builder = ImageVector.Builder("Filled.Circle", 24.dp, 24.dp, 24f, 24f)
                    val fill = SolidColor(Color.Black)
                    val pathNodes = ArrayList<PathNode>(32)
                    pathNodes.add(PathNode.MoveTo(12.0f, 2.0f))
                    pathNodes.add(PathNode.CurveTo(6.47f, 2.0f, 2.0f, 6.47f, 2.0f, 12.0f))
                    pathNodes.add(PathNode.RelativeReflectiveCurveTo(4.47f, 10.0f, 10.0f, 10.0f))
                    pathNodes.add(PathNode.RelativeReflectiveCurveTo(10.0f, -4.47f, 10.0f, -10.0f))
                    pathNodes.add(PathNode.ReflectiveCurveTo(17.53f, 2.0f, 12.0f, 2.0f))
                    pathNodes.add(PathNode.Close)
                    builder.addPath(pathNodes, fill = fill)
                    circle = builder.build()
                    _circle = circle
                }
                icon = circle
            }
            // An on service is tinted AccentGreen; an off service uses onSurfaceVariant at 35%
            // alpha. The theme read sits in its own group under a separate key.
            val tint = if (isOn) {
                composer.startReplaceableGroup(49963037)
                composer.endReplaceableGroup()
                AccentGreen
            } else {
                composer.startReplaceableGroup(49964965)
                val dimmed = composer.consume(LocalColorScheme).onSurfaceVariant.copy(alpha = 0.35f)
                composer.endReplaceableGroup()
                dimmed
            }
            IconKt.Icon_ww6aTOc(
                icon, null,
                Modifier.size(18.dp), tint, composer,
                432, 0,
            )
            // The row text joins the service label and full name with an em dash, for example "A —
            // B".
            val serviceText = service.label + " — " + service.fullName
            val bodyMedium = composer.consume(LocalTypography).bodyMedium
            // Both branches open a group under their own key, closed by the shared
            // endReplaceableGroup after the if.
            val textColor = if (isOn) {
                composer.startReplaceableGroup(49975035)
                composer.consume(LocalColorScheme).onSurface
            } else {
                composer.startReplaceableGroup(49976354)
                composer.consume(LocalColorScheme).onSurfaceVariant
            }
            composer.endReplaceableGroup()
            TextKt.Text__4IGK_g(
                serviceText, null,
                textColor,
                0L, null, null, 0L, null, 0L, 0, false, 0, 0,
                bodyMedium, composer, 0, 0, 65530,
            )
            // These four closes mirror, in reverse, the row-content group, the reusable node, the
            // layout group and the row group opened above.
            composer.endReplaceableGroup()
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
        }
        composer.endReplaceableGroup()

        // The click handler is created only on the first composition and reused afterward; it is
        // built from the dialog flag state.
        composer.startReplaceableGroup(5004770)
        var onDeactivateClick = composer.rememberedValue()
        if (onDeactivateClick == Composer.Empty) {
            onDeactivateClick = OSBScreenFlagSetter(showDeactivateDialog, 7)
            composer.updateRememberedValue(onDeactivateClick)
        }
        composer.endReplaceableGroup()
        // The outlined button has 12 dp rounded corners and draws its content from a prebuilt
        // lambda.
        ButtonKt.OutlinedButton(
            onDeactivateClick as () -> Unit,
            null, false, RoundedCornerShape(12.dp), null, null, null, null,
            `ComposableSingletons$SettingsScreenKt`.`lambda$82729071`, composer, 805306374,
        )
    }
}
