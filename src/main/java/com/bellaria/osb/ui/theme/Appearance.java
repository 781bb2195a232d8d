/*
 * Lists three colour-scheme choices. Each one pairs a short name with a one-line subtitle, and the
 * two getters return these unchanged.
 */
package com.bellaria.osb.ui.theme;

/**
 * The settings screen's colour scheme choice; rawValue is what SettingsStore persists.
 */
public enum Appearance {
    SYSTEM("System", "Follow the device's dark mode setting"),
    LIGHT("Light", "Always use the light theme"),
    DARK("Dark", "Always use the dark theme");

    public static final Companion Companion = new Companion();
    public final String rawValue;
    private final String subtitle;

    Appearance(String rawValue, String subtitle) {
        this.rawValue = rawValue;
        this.subtitle = subtitle;
    }

    /**
     * The label is rawValue itself, so renaming a shown label also changes the stored value.
     */
    public final String toLabel() {
        return rawValue;
    }

    public final String toSubtitle() {
        return subtitle;
    }

    public static final class Companion {
    }
}
