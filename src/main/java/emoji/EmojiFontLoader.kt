package emoji

import android.content.Context

/** Loads the emoji font for [context]'s app. */
class EmojiFontLoader(@JvmField val context: Context)
