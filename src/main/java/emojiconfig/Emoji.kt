package emojiconfig

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import emojicompat.FontMetadataLoader
import java.nio.ByteBuffer

/** Told how loading the emoji font ended; the app's code. */
interface InitCallback {
    fun onLoaded(font: ByteBuffer)

    fun onFailed(error: Throwable)
}

class DefaultEmojiConfig private constructor(@JvmField val loader: FontMetadataLoader) {
    companion object {
        const val ACTION_LOAD_EMOJI_FONT = "androidx.content.action.LOAD_EMOJI_FONT"

        /** A config for the first system app's emoji font provider, or null when there is none. */
        @JvmStatic
        fun create(context: Context): DefaultEmojiConfig? {
            val provider = context.packageManager.queryIntentContentProviders(Intent(ACTION_LOAD_EMOJI_FONT), 0)
                .mapNotNull { it.providerInfo }
                .firstOrNull { it.applicationInfo != null && it.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0 }
                ?: return null
            return DefaultEmojiConfig(FontMetadataLoader(context, provider.authority))
        }
    }
}
