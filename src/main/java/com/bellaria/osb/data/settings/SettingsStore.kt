package com.bellaria.osb.data.settings

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import com.bellaria.osb.ui.theme.Appearance
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class SettingsStore(context: Context) {
    internal val prefs = context.applicationContext
        .getSharedPreferences("osb_settings", Context.MODE_PRIVATE)

    /**
     * This runs during construction, so prefs must stay declared above it. The derived name is
     * written back, so later runs read it as the stored value.
     */
    internal val _deviceName = MutableStateFlow(current(prefs))

    // 이 기기 이름. 첫 실행 시 기기 모델명으로 자동 채운다(미설정일 때만).
    private fun current(p: SharedPreferences): String {
        val stored = p.getString(KEY_DEVICE_NAME, null)
        if (!stored.isNullOrBlank()) return stored
        val manufacturer = Build.MANUFACTURER?.takeIf(String::isNotBlank).orEmpty()
        val model = Build.MODEL.orEmpty()
        val derived = when {
            manufacturer.isBlank() -> model.ifBlank { "Android-OSB" }
            // This avoids repeating the maker: manufacturer "Foo" with model "Foo X1" gives "Foo
            // X1", and with model "X1" gives "Foo X1".
            model.startsWith(manufacturer, ignoreCase = true) -> model
            else -> "$manufacturer $model".trim()
        }
        p.edit().putString(KEY_DEVICE_NAME, derived).apply()
        return derived
    }

    val deviceName = _deviceName.asStateFlow()

    /**
     * 기기 고유 id.
     * `ANDROID_ID` 기반 안정값을 `osb-` 접두로 노출 — 미가용 시 한 번 발급해 영속한다.
     */
    val deviceId: StateFlow<String> = run {
        val androidId = Settings.Secure.getString(
            context.applicationContext.contentResolver,
            Settings.Secure.ANDROID_ID,
        )
        // A blank value or this one fixed value counts as unavailable, which falls back to the
        // stored or generated id.
        val fromAndroidId = androidId
            ?.takeIf { it.isNotBlank() && it != "9774d56d682e549c" }
            ?.let { "osb-$it" }

        // A usable ANDROID_ID always wins and overwrites any stored id, so a generated UUID
        // survives only while ANDROID_ID stays unusable.
        val resolved = if (fromAndroidId != null) {
            // ANDROID_ID 기반 값이 저장값과 다르면 영속해둔다.
            if (prefs.getString(KEY_DEVICE_ID, null) != fromAndroidId) {
                prefs.edit().putString(KEY_DEVICE_ID, fromAndroidId).apply()
            }
            fromAndroidId
        } else {
            // ANDROID_ID 미가용: 이전 생성분을 재사용, 없으면 한 번 발급해 영속.
            prefs.getString(KEY_DEVICE_ID, null)?.takeIf(String::isNotBlank)
                ?: "osb-${UUID.randomUUID()}".also { generated ->
                    prefs.edit().putString(KEY_DEVICE_ID, generated).apply()
                }
        }
        MutableStateFlow<String>(resolved).asStateFlow()
    }

    private val _appearance = MutableStateFlow(
        prefs.getString(KEY_APPEARANCE, "System").let { raw ->
            Appearance.entries.firstOrNull { it.rawValue == raw }
        } ?: Appearance.SYSTEM,
    )

    // 외관 설정. 저장값이 없거나 알 수 없는 값이면 SYSTEM.
    val appearance = _appearance.asStateFlow()

    /** Persists the appearance choice under its raw value. */
    fun setAppearance(value: Appearance) {
        prefs.edit().putString(KEY_APPEARANCE, value.rawValue).apply()
        _appearance.value = value
    }

    companion object {
        private const val KEY_DEVICE_NAME = "deviceName"
        private const val KEY_DEVICE_ID = "deviceId"
        private const val KEY_APPEARANCE = "appearance"
    }
}
