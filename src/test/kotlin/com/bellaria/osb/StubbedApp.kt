package com.bellaria.osb

import android.content.Context

/**
 * The app as it starts, pointed at a local cloud: the URL in the system property `osb.cloud`
 * goes into the connection preferences before the app builds its repository.
 */
class StubbedApp : OCPOSApplication() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        val cloud = System.getProperty("osb.cloud") ?: return
        base.getSharedPreferences("osb_connection", MODE_PRIVATE).edit()
            .putString("ocpos.aws.baseURL", cloud)
            .putString("ocpos.osb.aws.wsURL", cloud.replaceFirst("http", "ws") + "/ws")
            .commit()
    }
}
