package com.bellaria.osb.data.cloud;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.text.StringsKt;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * Persists the store id and exposes it and the WebSocket URL as read-only state flows.
 */
public final class ConnectionSettingsStore {
    public static final Companion Companion = new Companion();
    private static final String PREFS_NAME = "osb_connection";
    private static final String WS_DEFAULT_URL = "wss://ws-gateway.example/prod";
    public final SharedPreferences prefs;
    public final MutableStateFlow<String> _storeId;
    public final StateFlow<String> storeId;
    public final StateFlow<String> webSocketUrl;

    public ConnectionSettingsStore(Context context) {
        // The application context keeps this store from holding an Activity; MODE_PRIVATE keeps the
        // file private to the app.
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.prefs = sharedPreferences;
        String savedStoreId = sharedPreferences.getString("ocpos.osb.storeId.uuid", null);
        // A missing id starts the flow as an empty string.
        this._storeId = StateFlowKt.MutableStateFlow(savedStoreId == null ? "" : savedStoreId);
        this.storeId = FlowKt.asStateFlow(this._storeId);
        // Remove the store id kept under the older key.
        if (sharedPreferences.contains("ocpos.osb.storeId")) {
            // The old value is dropped, not copied to the new key.
            sharedPreferences.edit().remove("ocpos.osb.storeId").apply();
        }
        // Use the default endpoint when no URL is saved or the saved one is blank.
        String savedUrl = sharedPreferences.getString("ocpos.osb.aws.wsURL", null);
        String url = (savedUrl == null || StringsKt.isBlank(savedUrl)) ? WS_DEFAULT_URL : savedUrl;
        // The URL is read once here; this class offers no way to change it later.
        this.webSocketUrl = FlowKt.asStateFlow(StateFlowKt.MutableStateFlow(url));
    }

    /** Base URL of the licence and orders API; the default gateway when none is saved. */
    public final String getBaseUrl() {
        String saved = this.prefs.getString("ocpos.aws.baseURL", null);
        return (saved == null || StringsKt.isBlank(saved)) ? "https://cloud-gateway.example" : saved;
    }

    public final void setStoreId(String str) {
        MutableStateFlow<String> mutableStateFlow = this._storeId;
        // Equal ids skip both the preference write and the flow update. The write is queued by
        // apply() before the flow changes.
        if (!str.equals(mutableStateFlow.getValue())) {
            this.prefs.edit().putString("ocpos.osb.storeId.uuid", str).apply();
            mutableStateFlow.setValue(str);
        }
    }

    /**
     * Holds no members.
     */
    public static final class Companion {
    }
}
