/*
 * Theme color constants as packed Compose colors: three background shades from top to bottom, a
 * color for content on that background, and green and red for connected and disconnected states.
 */
package com.bellaria.osb.ui.theme;

public abstract class ColorKt {
    public static final long BgTop = androidx.compose.ui.graphics.ColorKt.Color(4279907149L);
    public static final long BgMiddle = androidx.compose.ui.graphics.ColorKt.Color(4280696922L);
    public static final long BgBottom = androidx.compose.ui.graphics.ColorKt.Color(4281551974L);
    public static final long OnBackground = androidx.compose.ui.graphics.ColorKt.Color(4294967295L);
    public static final long ConnectedGreen = androidx.compose.ui.graphics.ColorKt.Color(4281648985L);
    public static final long DisconnectedRed = androidx.compose.ui.graphics.ColorKt.Color(4294919482L);
}
