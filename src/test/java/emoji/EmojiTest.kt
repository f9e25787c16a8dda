/*
 * Checks that kind 25 loads the emoji font through a system content provider on the given executor
 * and reports it to an InitCallback. The callback stores either the font bytes or the error in one
 * list. Both tests wait for the executor to terminate. They therefore also require the task to
 * shut the executor down after it loads or fails.
 */
package emoji

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import app.dispatch.TaskRunnable
import emojiconfig.InitCallback
import emojiprovider.FontFileProvider
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EmojiTest {
    private val context = RuntimeEnvironment.getApplication()
    private val executor = ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, LinkedBlockingQueue())
    private val results = ArrayList<Any>()
    private val callback = object : InitCallback {
        override fun onLoaded(font: ByteBuffer) { results.add(ByteArray(font.remaining()).also { font.get(it) }) }
        override fun onFailed(error: Throwable) { results.add(error) }
    }

    private fun runAndAwaitShutdown() {
        TaskRunnable(EmojiFontLoader(context), callback, executor, 25).run()
        // The pool can terminate within five seconds only if it has been shut down.
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS))
    }

    @Test
    fun fontFromSystemProviderIsLoaded() {
        val bytes = byteArrayOf(1, 2, 3)
        // These bytes are the ones the test expects to get back through the callback.
        File(context.cacheDir, "emojicompat-emoji-font").writeBytes(bytes)
        val provider = ProviderInfo().apply {
            authority = "emoji.fonts"
            applicationInfo = ApplicationInfo().apply { flags = ApplicationInfo.FLAG_SYSTEM }
        }
        Robolectric.buildContentProvider(FontFileProvider::class.java).create(provider)
        // The provider is found by resolving the load-emoji-font action, and it carries the system
        // flag.
        shadowOf(context.packageManager).addResolveInfoForIntent(
            Intent("androidx.content.action.LOAD_EMOJI_FONT"),
            ResolveInfo().apply { providerInfo = provider },
        )
        runAndAwaitShutdown()
        assertArrayEquals(bytes, results.single() as ByteArray)
    }

    @Test
    fun missingProviderFails() {
        runAndAwaitShutdown()
        // When nothing resolves the action, the callback gets a RuntimeException saying the
        // provider is unavailable.
        assertEquals("EmojiCompat font provider not available on this device.", (results.single() as RuntimeException).message)
    }
}
