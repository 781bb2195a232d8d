/*
 * Sets the app's Material 3 typography by overriding four text styles with fixed sizes, weights
 * and letter spacing.
 */
package com.bellaria.osb.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Styles not named here keep Typography's defaults, and the sp sizes follow the user's font scale.
 */
val AppTypography = Typography(
    displayLarge = TextStyle(fontSize = 35.sp, fontWeight = FontWeight.Bold, letterSpacing = 5.sp),
    titleLarge = TextStyle(fontSize = 22.sp, fontWeight = FontWeight.Bold),
    titleMedium = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 2.sp),
    bodyLarge = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.SemiBold),
)
