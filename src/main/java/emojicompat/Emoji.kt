/*
 * Reads the emoji font from a content provider on an executor and reports how it ended through
 * LoaderCallback. LoaderCallback hands that on to the app's InitCallback and then shuts its
 * executor down. The executor field must be set before load is called.
 */
package emojicompat

import android.content.Context
import android.net.Uri
import emojiconfig.InitCallback
import java.nio.ByteBuffer
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService

/** Loads the emoji font from the provider at [authority], on [executor]. */
class FontMetadataLoader(private val context: Context, private val authority: String) {
    @JvmField
    val lock = Any()

    @JvmField
    var executor: Executor? = null

    fun load(callback: LoaderCallback) {
        // The executor is read under lock. A null executor throws here, on the caller's thread,
        // before anything is queued.
        val executor = synchronized(lock) { checkNotNull(executor) { "no executor for the font load" } }
        executor.execute {
            try {
                val uri = Uri.Builder().scheme("content").authority(authority).appendPath(FONT_NAME).build()
                // use closes the stream after reading. A null stream or a read error reaches
                // onFailed through the catch.
                val bytes = checkNotNull(context.contentResolver.openInputStream(uri)) { "no font at $uri" }.use { it.readBytes() }
                callback.onLoaded(ByteBuffer.wrap(bytes))
            } catch (e: Exception) {
                callback.onFailed(e)
            }
        }
    }

    companion object {
        const val FONT_NAME = "emojicompat-emoji-font"
    }
}

/** Hands the load's end to [initCallback], then shuts [executor] down. */
class LoaderCallback(private val initCallback: InitCallback, private val executor: ExecutorService) {
    /**
     * The finally block shuts the executor down even when the app's callback throws.
     */
    fun onLoaded(font: ByteBuffer) {
        try {
            initCallback.onLoaded(font)
        } finally {
            executor.shutdown()
        }
    }

    fun onFailed(error: Throwable) {
        try {
            initCallback.onFailed(error)
        } finally {
            executor.shutdown()
        }
    }
}
