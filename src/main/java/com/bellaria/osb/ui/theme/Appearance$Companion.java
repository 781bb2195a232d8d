package com.bellaria.osb.ui.theme;

/**
 * Declares no fields or methods.
 */
public final class Appearance$Companion {
}
