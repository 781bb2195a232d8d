/*
 * Adapts calls written in compiled style, with a Composer and changed or default flags passed as
 * arguments, to ordinary composable calls. Each adapter hands the composer to composeWith with a
 * block that calls the real composable, and it drops the flag arguments. Content arguments typed
 * Any go to ScopedContent, which runs them in the receiver scope. The file-level suppression lets
 * this code name ComposableLambdaImpl and other internal Compose members.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package com.bellaria.osb.ui.settings

import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import com.bellaria.osb.ui.composeWith

// The Compose members that LicenseCardContent calls in their compiled form, with the composer
// passed by hand, under the names it uses; each runs the composable it stands for.

/** Runs the scoped [content] (a composable lambda or a Function3 of the project's) in [scope]. */
@Composable
@Suppress("UNCHECKED_CAST")
internal fun ScopedContent(scope: Any, content: Any) {
    // The content gets a changed value of 0, so a body that skips only when (changed and 0x11) ==
    // 16 finds 0 instead of 16 and always runs again here.
    if (content is ComposableLambdaImpl) content.invoke(scope, currentComposer, 0)
    else (content as (Any, Composer, Int) -> Any?).invoke(scope, currentComposer, 0)
}

internal object TextKt {
    /**
     * JvmName changes only the JVM method name; Kotlin callers such as LicenseCardContent still
     * use the declared name Text__4IGK_g.
     */
    @Suppress("UNUSED_PARAMETER")
    @JvmName("text")
    fun Text__4IGK_g(
        text: String, modifier: Modifier?, color: Color, fontSize: Long, fontWeight: FontWeight?, fontFamily: Any?,
        letterSpacing: Long, decoration: Any?, lineHeight: Long, overflow: Int, softWrap: Boolean, maxLines: Int,
        minLines: Int, style: TextStyle, composer: Composer, changed: Int, changed1: Int, defaults: Int,
    ) {
        // Only text, modifier, color, fontWeight and style reach Text. fontSize, letterSpacing,
        // lineHeight, overflow, softWrap, maxLines and minLines are dropped, so the style supplies
        // them, and a null modifier becomes the empty Modifier.
        composeWith(composer) { Text(text, modifier ?: Modifier, color, fontWeight = fontWeight, style = style) }
    }
}

internal object IconKt {
    @Suppress("UNUSED_PARAMETER")
    @JvmName("icon")
    fun Icon_ww6aTOc(icon: ImageVector, description: String?, modifier: Modifier, tint: Color, composer: Composer, changed: Int, defaults: Int) {
        // All four drawing arguments pass through unchanged; only the flag arguments are dropped.
        composeWith(composer) { Icon(icon, description, modifier, tint) }
    }
}

internal object DividerKt {
    @Suppress("UNUSED_PARAMETER")
    @JvmName("horizontalDivider")
    fun HorizontalDivider_9IZ8Weo(modifier: Modifier?, thickness: Float, color: Color, composer: Composer, changed: Int) {
        // thickness is not forwarded, so the divider uses HorizontalDivider's default thickness;
        // only modifier and color pass through.
        composeWith(composer) { HorizontalDivider(modifier ?: Modifier, color = color) }
    }
}

internal object ButtonKt {
    @Suppress("UNUSED_PARAMETER", "UNCHECKED_CAST")
    fun OutlinedButton(
        onClick: () -> Unit, modifier: Modifier?, enabled: Boolean, shape: Shape, colors: Any?, elevation: Any?,
        border: Any?, padding: Any?, content: Any, composer: Composer, changed: Int,
    ) {
        // enabled, colors, elevation, border and padding are not forwarded, so OutlinedButton uses
        // its own defaults for them. The content runs in the button's row scope through
        // ScopedContent.
        composeWith(composer) { OutlinedButton(onClick, modifier ?: Modifier, shape = shape) { ScopedContent(this, content) } }
    }
}

/** [SettingsCard] with an explicit composer. */
@Suppress("UNUSED_PARAMETER", "UNCHECKED_CAST")
@JvmName("composeSettingsCard")
internal fun SettingsCard(title: String, icon: ImageVector, accent: Color, helper: String?, content: Any, composer: Composer, changed: Int, defaults: Int) =
    composeWith(composer) { SettingsCard(title, icon, accent, helper) { ScopedContent(this, content) } }

/** [KeyValueRow] with an explicit composer. */
@Suppress("UNUSED_PARAMETER")
@JvmName("composeKeyValueRow")
internal fun KeyValueRow(key: String?, value: String?, composer: Composer, changed: Int) =
    composeWith(composer) { KeyValueRow(key, value.orEmpty()) }

/** [ActivatedContent] with an explicit composer. */
@Suppress("UNUSED_PARAMETER")
@JvmName("composeActivatedContent")
internal fun ActivatedContent(info: com.bellaria.osb.license.LicenseInfo, errorMsg: String?, warning: String?, onDeactivate: () -> Unit, composer: Composer, changed: Int) =
    composeWith(composer) { ActivatedContent(info, errorMsg, warning, onDeactivate) }

/** [LockedContent] with an explicit composer. */
@Suppress("UNUSED_PARAMETER")
@JvmName("composeLockedContent")
internal fun LockedContent(reason: String, errorMsg: String?, onRetry: () -> Unit, onDeactivate: () -> Unit, composer: Composer, changed: Int) =
    composeWith(composer) { LockedContent(reason, errorMsg, onRetry, onDeactivate) }
