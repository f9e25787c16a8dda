// Stand-in for the Mapbox map engine (not served): a style that keeps GeoJSON sources by id, and
// the types its errors and offline progress use.
package com.mapbox.maps

import android.util.Log
import com.mapbox.bindgen.Expected
import com.mapbox.bindgen.None
import java.util.Date

class GeoJSONSourceData(val json: String)

enum class MapLoadingErrorType { SOURCE }

data class MapLoadingError(val type: MapLoadingErrorType, val message: String, val sourceId: String?, val tileId: Any?, val timestamp: Date)

fun interface MapLoadingErrorDelegate {
    fun sendMapLoadingError(error: MapLoadingError)
}

data class StylePackLoadProgress(val completedResourceCount: Long, val requiredResourceCount: Long)

object MapboxLogger {
    @JvmStatic
    fun logW(tag: String, message: String) {
        Log.w(tag, message)
    }
}

class MapboxStyleManager(@JvmField val mapLoadingErrorDelegate: MapLoadingErrorDelegate) {
    /** GeoJSON sources by id, with the data last set on each, by data id. */
    @JvmField
    val sources = HashMap<String, MutableMap<String, GeoJSONSourceData>>()

    fun setStyleGeoJSONSourceData(sourceId: String, dataId: String, data: GeoJSONSourceData): Expected<String, None> {
        val source = sources[sourceId] ?: return Expected.error("Source $sourceId is not in style")
        source[dataId] = data
        return Expected.value(None)
    }
}
