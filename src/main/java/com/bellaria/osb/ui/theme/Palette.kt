package com.bellaria.osb.ui.theme

import androidx.compose.ui.graphics.Color

// ColorKt's packed colours as Compose colours, for Kotlin callers such as Theme.kt.

val BgTop: Color get() = Color(ColorKt.BgTop.toULong())
val BgMiddle: Color get() = Color(ColorKt.BgMiddle.toULong())
val BgBottom: Color get() = Color(ColorKt.BgBottom.toULong())
val OnBackground: Color get() = Color(ColorKt.OnBackground.toULong())
val ConnectedGreen: Color get() = Color(ColorKt.ConnectedGreen.toULong())
val DisconnectedRed: Color get() = Color(ColorKt.DisconnectedRed.toULong())
