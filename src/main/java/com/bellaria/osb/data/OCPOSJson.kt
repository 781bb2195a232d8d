package com.bellaria.osb.data

import kotlinx.serialization.json.Json

val OCPOSJson = Json {
    ignoreUnknownKeys = true   // tolera campos desconocidos
    encodeDefaults = true      // incluir campos aunque tengan su valor por defecto
    explicitNulls  = false
    isLenient       = true
    // Nulls or unknown enum values in non-null fields fall back to their defaults.
    coerceInputValues = true
}
