// Stand-in for the Mapbox Flutter plugin's offline controllers (not served): each keeps the event
// sink of each running load by id.
package com.mapbox.maps.mapbox_maps.offline

import com.mapbox.bindgen.Expected
import com.mapbox.common.TileRegionEstimateProgress
import com.mapbox.common.TileRegionLoadProgress
import com.mapbox.maps.StylePackLoadProgress
import sink.OfflineSink

class OfflineController {
    @JvmField
    val sinks = HashMap<String, OfflineSink>()

    companion object {
        /** A finished load: its value or error goes to [sink], and its progress sink is dropped. */
        @JvmStatic
        fun onLoadFinished(sink: OfflineSink, expected: Expected<*, *>, controller: OfflineController, id: String) {
            controller.sinks.remove(id)
            if (expected.isError) sink.error(id, expected.error.toString(), null) else sink.success(expected.value)
        }

        @JvmStatic
        fun onStylePackLoadProgress(controller: OfflineController, id: String, progress: StylePackLoadProgress) {
            controller.sinks[id]?.success(progress)
        }
    }
}

class TileStoreController {
    @JvmField
    val sinks = HashMap<String, OfflineSink>()

    companion object {
        @JvmStatic
        fun onTileRegionLoadProgress(controller: TileStoreController, id: String, progress: TileRegionLoadProgress) {
            controller.sinks[id]?.success(progress)
        }

        @JvmStatic
        fun onTileRegionEstimateProgress(controller: TileStoreController, id: String, progress: TileRegionEstimateProgress) {
            controller.sinks[id]?.success(progress)
        }
    }
}
