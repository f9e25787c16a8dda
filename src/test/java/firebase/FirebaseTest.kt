/*
 * Checks that kind 11 initialises a named app from InitOptions and reports its name, options and
 * plugin constants through a TaskResult. It also checks that kind 18 sets the messaging auto-init
 * flag. Failures are read from the ExecutionException that the TaskResult's future throws.
 */
package firebase

import app.bridge.tasks.BridgeTask
import app.dispatch.TaskRunnable
import com.google.firebase.messaging.FirebaseMessaging
import completion.TaskResult
import firebasecore.FirebaseInit
import firebasecore.InitOptions
import firebasecore.InitResult
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry
import java.util.concurrent.ExecutionException
import messagingplugin.MessagingPlugin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FirebaseTest {
    private val options = InitOptions("key", "1:2:android:3", "db", null, null, "bucket", null, "2", "project")

    private fun initialize(options: InitOptions, appName: String) = TaskResult().also {
        BridgeTask(FirebaseInit(RuntimeEnvironment.getApplication()), options, appName, it, 11).run()
    }

    /**
     * Returns the message of the exception the task failed with, and fails the test if get does
     * not throw.
     */
    private fun failure(result: TaskResult) =
        assertThrows(ExecutionException::class.java) { result.result.get() }.cause!!.message

    @Test
    fun initializeRegistersAppAndGathersPluginConstants() {
        // Registers a plugin whose constants hold the app name; the finally block removes it again
        // so it does not reach other tests.
        FlutterFirebasePluginRegistry.plugins["plugin"] = { app -> mapOf("app" to app.name) }
        try {
            val response = initialize(options, "first").result.get() as InitResult
            assertEquals("first", response.name)
            // The reported options equal the input, except that projectId is null.
            assertEquals(options.copy(projectId = null), response.options)
            assertEquals(true, response.isAutomaticDataCollectionEnabled)
            assertEquals(mapOf("plugin" to mapOf("app" to "first")), response.pluginConstants)
            // The app name is recorded against the project id from the options.
            assertEquals("project", FirebaseInit.instances["first"])
        } finally {
            FlutterFirebasePluginRegistry.plugins.remove("plugin")
        }
    }

    @Test
    fun setAutoInitEnabledReportsFlag() {
        val result = TaskResult()
        TaskRunnable(MessagingPlugin(), mapOf("enabled" to false), result, 18).run()
        assertEquals(mapOf("isAutoInitEnabled" to false), result.result.get())
        assertFalse(FirebaseMessaging.getInstance().autoInit.isEnabled())
    }

    @Test
    fun missingValuesAndTakenNameFail() {
        assertEquals("ApiKey must be set.", failure(initialize(options.copy(apiKey = null), "noKey")))
        assertEquals("ApplicationId must be set.", failure(initialize(options.copy(applicationId = ""), "noId")))
        initialize(options, "taken").result.get()
        // A second app with a name already in use fails with a message naming it.
        assertEquals("FirebaseApp name taken already exists!", failure(initialize(options, "taken")))
        val result = TaskResult()
        TaskRunnable(MessagingPlugin(), mapOf<String, Any?>(), result, 18).run()
        // Kind 18 fails when the map has no "enabled" entry.
        failure(result)
    }
}
