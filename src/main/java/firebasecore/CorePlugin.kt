/*
 * Holds the Firebase core plugin's shared state and copies app options into pigeon's option shape
 * for answers to Dart.
 */
package firebasecore

import android.content.Context
import firebase.AppOptions
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry

/** The Firebase core plugin. */
class CorePlugin(@JvmField val context: Context) {
    companion object {
        /** Project ids recorded by app name. */
        @JvmField
        val instances = HashMap<String, String>()

        /**
         * Refers to the FlutterFirebasePluginRegistry object itself, not to a copy of it.
         */
        @JvmField
        val registry = FlutterFirebasePluginRegistry

        /**
         * Copies the fields by name, with apiKey put first. projectId stays null because
         * AppOptions has no such field.
         */
        @JvmStatic
        fun toPigeonOptions(options: AppOptions) = InitOptions(
            options.apiKey, options.applicationId, options.databaseURL, options.deepLinkURL,
            options.gaTrackingId, options.storageBucket, options.appName, options.gcmSenderId,
        )
    }
}

/**
 * FirebaseInit is only another name for CorePlugin.
 */
typealias FirebaseInit = CorePlugin

/** Pigeon's app options. */
data class InitOptions(
    val apiKey: String?,
    val applicationId: String?,
    val databaseURL: String?,
    val deepLinkURL: String?,
    val gaTrackingId: String?,
    val storageBucket: String?,
    val appName: String?,
    val gcmSenderId: String?,
    val projectId: String? = null,
)

/** Pigeon's initialize response. */
class InitResult {
    /**
     * Every field starts null, and isAutomaticDataCollectionEnabled is boxed so it too can be left
     * unset.
     */
    var name: String? = null
    var options: InitOptions? = null
    var isAutomaticDataCollectionEnabled: Boolean? = null
    var pluginConstants: Map<*, *>? = null
}

typealias PigeonInitializeResponse = InitResult
