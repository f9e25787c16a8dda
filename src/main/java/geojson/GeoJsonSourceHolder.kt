package geojson

import android.os.Handler

/** A GeoJSON source of the style, and the main-thread handler that its errors are posted to. */
class GeoJsonSourceHolder(@JvmField val sourceId: String, @JvmField val mainHandler: Lazy<Handler>)
