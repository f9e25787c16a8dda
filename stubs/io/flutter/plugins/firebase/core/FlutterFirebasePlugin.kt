// Stand-in for the Firebase core Flutter plugin (not served): its shared thread pool and its
// registry of plugins, which gathers each registered plugin's constants for an app.
package io.flutter.plugins.firebase.core

import firebase.AppInstance
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

object FlutterFirebasePlugin {
    @JvmField
    val cachedThreadPool: ExecutorService = Executors.newCachedThreadPool()
}

object FlutterFirebasePluginRegistry {
    /** Each plugin's constants for an app, by plugin channel name. */
    @JvmField
    val plugins = LinkedHashMap<String, (AppInstance) -> Map<String, Any?>>()

    @JvmStatic
    fun getPluginConstantsForFirebaseApp(app: AppInstance): Future<Map<String, Any?>> =
        CompletableFuture.supplyAsync({ plugins.mapValues { it.value(app) } }, FlutterFirebasePlugin.cachedThreadPool)
}
