package com.bellaria.osb.data.cloud;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.text.StringsKt;

import kotlinx.coroutines.flow.ReadonlyStateFlow;
import kotlinx.coroutines.flow.StateFlowImpl;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * Persists the store id and exposes it and the WebSocket URL as read-only state flows.
 */
public final class ConnectionSettingsStore {
    public static final ConnectionSettingsStore$Companion Companion = new ConnectionSettingsStore$Companion();
    private static final String PREFS_NAME = "osb_connection";
    private static final String WS_DEFAULT_URL = "wss://ws-gateway.example/prod";
    public final SharedPreferences prefs;
    public final StateFlowImpl _storeId;
    public final ReadonlyStateFlow storeId;
    public final ReadonlyStateFlow webSocketUrl;

    public ConnectionSettingsStore(Context context) {
        // The application context keeps this store from holding an Activity; mode 0 keeps the file
        // private to the app.
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, 0);
        sharedPreferences.getClass();
        this.prefs = sharedPreferences;
        String savedStoreId = sharedPreferences.getString("ocpos.osb.storeId.uuid", null);
        // A missing id starts the flow as an empty string.
        this._storeId = (StateFlowImpl) StateFlowKt.MutableStateFlow(savedStoreId == null ? "" : savedStoreId);
        this.storeId = new ReadonlyStateFlow(this._storeId);
        // Remove the store id kept under the older key.
        if (sharedPreferences.contains("ocpos.osb.storeId")) {
            // The old value is dropped, not copied to the new key.
            sharedPreferences.edit().remove("ocpos.osb.storeId").apply();
        }
        // Use the default endpoint when no URL is saved or the saved one is blank.
        String savedUrl = sharedPreferences.getString("ocpos.osb.aws.wsURL", null);
        String url = (savedUrl == null || StringsKt.isBlank(savedUrl)) ? WS_DEFAULT_URL : savedUrl;
        // The URL is read once here; this class offers no way to change it later.
        this.webSocketUrl = new ReadonlyStateFlow(StateFlowKt.MutableStateFlow(url));
    }

    public final void setStoreId(String str) {
        StateFlowImpl mutableStateFlow = this._storeId;
        // Equal ids skip both the preference write and the flow update. The write is queued by
        // apply() before the flow changes.
        if (!str.equals(mutableStateFlow.getValue())) {
            this.prefs.edit().putString("ocpos.osb.storeId.uuid", str).apply();
            mutableStateFlow.setValue(str);
        }
    }
}
