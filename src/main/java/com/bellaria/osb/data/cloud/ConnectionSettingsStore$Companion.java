package com.bellaria.osb.data.cloud;

/**
 * Holds no members.
 */
public final class ConnectionSettingsStore$Companion {
}
