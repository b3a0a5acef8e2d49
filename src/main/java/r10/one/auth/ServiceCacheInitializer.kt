/*
 * When App Startup runs it, stores the context in DefaultAuthHolder's default instance; no other
 * initializer must run first.
 */
package r10.one.auth

import android.content.Context
import androidx.startup.Initializer
import app.auth.request.DefaultAuthHolder

class ServiceCacheInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        // Application context, so no activity is held.
        DefaultAuthHolder.defaultInstance.context = context.applicationContext
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList()
    }
}
