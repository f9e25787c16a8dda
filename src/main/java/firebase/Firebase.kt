/*
 * Keeps initialised apps in a registry by name. An app can be flagged deleted, after which
 * checkNotDeleted throws.
 */
package firebase

import android.content.Context

class AppOptions(
    val applicationId: String?,
    val apiKey: String?,
    val databaseURL: String?,
    val deepLinkURL: String?,
    val gaTrackingId: String?,
    val storageBucket: String?,
    val appName: String?,
    val gcmSenderId: String?,
)

/** An initialised app. */
class AppInstance(val name: String, val options: AppOptions, val context: Context) {
    /**
     * Volatile, so a deletion made on one thread is seen by checks made on others.
     */
    @Volatile
    @JvmField
    var deleted = false

    fun checkNotDeleted() = check(!deleted) { "FirebaseApp was deleted" }

    fun isDataCollectionEnabled() = true
}

/** The initialised apps by name. */
object AppRegistry {
    private val apps = HashMap<String, AppInstance>()

    @JvmStatic
    fun initializeApp(options: AppOptions, context: Context, name: String): AppInstance = synchronized(apps) {
        // A second app under the same name throws IllegalStateException and leaves the first in
        // place.
        check(name !in apps) { "FirebaseApp name $name already exists!" }
        AppInstance(name, options, context).also { apps[name] = it }
    }
}
