/*
 * Checks several Mapbox kinds: setting GeoJSON source data (7), routing offline results and load
 * progress to event sinks (9 to 11, and the four-argument form), and telling a lifecycle observer
 * of a state (8). Source-data errors are posted to the main looper, so the tests idle the looper
 * before reading them. Platform tracing is switched on in individual tests and switched off again
 * after each one.
 */
package mapbox

import android.os.Handler
import android.os.Looper.getMainLooper
import app.bridge.tasks.BridgeTask
import app.dispatch.TaskRunnable
import com.mapbox.bindgen.Expected
import com.mapbox.common.*
import com.mapbox.maps.*
import com.mapbox.maps.mapbox_maps.offline.*
import geojson.GeoJsonSourceHolder
import org.junit.*
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.*
import sink.OfflineSink

@RunWith(RobolectricTestRunner::class)
class MapboxTest {
    private val events = ArrayList<Any?>()
    private val sink = object : OfflineSink {
        override fun success(event: Any?) { events.add(event) }
        override fun error(code: String, message: String?, details: Any?) {}
    }
    private val errors = ArrayList<MapLoadingError>()
    private val style = MapboxStyleManager { errors.add(it) }
    private val data = GeoJSONSourceData("{}")

    /**
     * Kind 7 stores the data under dataId in the "roads" source, with the main-looper handler
     * passed lazily.
     */
    private fun setData(dataId: String) =
        BridgeTask(style, dataId, GeoJsonSourceHolder("roads", lazy { Handler(getMainLooper()) }), data, 7).run()

    @After fun tracingOff() { MapboxTracing.platformTracingEnabled = false }

    @Test
    fun dataSetInClosedTraceSection() {
        MapboxTracing.platformTracingEnabled = true
        style.sources["roads"] = HashMap()
        setData("d1")
        assertEquals(mapOf("d1" to data), style.sources["roads"])
        // With tracing on, exactly one closed section with this name is left.
        assertEquals(listOf("mbx: GeoJSONSource#setSourceData"), ShadowTrace.getPreviousSections().toList())
        ShadowLooper.idleMainLooper()
        assertEquals(0, errors.size)
    }

    @Test
    fun errorOrThrowSentOnMainLooper() {
        // Runs before "roads" exists and while tracing is still off, so it records an error but no
        // trace section.
        setData("d1")
        MapboxTracing.platformTracingEnabled = true
        style.sources["roads"] = object : HashMap<String, GeoJSONSourceData>() {
            // Makes put throw, to exercise the exception path.
            override fun put(key: String, value: GeoJSONSourceData) = throw IllegalStateException("full")
        }
        setData("d2")
        assertEquals(1, ShadowTrace.getPreviousSections().size)
        assertEquals(0, errors.size)
        // Each failure also logs once under GeoJsonSource, immediately rather than after the
        // looper runs.
        assertEquals(2, ShadowLog.getLogsForTag("GeoJsonSource").size)
        ShadowLooper.idleMainLooper()
        val json = "roads {\"dataId\":\"%s\",\"message\":\"setStyleGeoJSONSourceData error: %s\"}"
        // After idling, each error carries the source id and a JSON message with its dataId and
        // cause.
        assertEquals(listOf(json.format("d1", "Source roads is not in style"), json.format("d2", "full")), errors.map { "${it.sourceId} ${it.message}" })
    }

    @Test
    fun finishedOfflineLoadGoesToSink() {
        // The value of a finished load goes to the sink's success.
        BridgeTask(sink, Expected.value<String, Any>("done"), OfflineController(), "pack").run()
        assertEquals(listOf("done"), events)
    }

    @Test
    fun progressGoesToSinkOfItsId() {
        val tiles = TileStoreController().apply { sinks["region"] = sink }
        val progress = listOf(StylePackLoadProgress(1, 2), TileRegionLoadProgress(3, 4), TileRegionEstimateProgress(5, 6))
        TaskRunnable(OfflineController().apply { sinks["pack"] = sink }, "pack", progress[0], 9).run()
        TaskRunnable(tiles, "region", progress[1], 10).run()
        TaskRunnable(tiles, "region", progress[2], 11).run()
        // Each progress object reaches the sink registered under its id, unchanged and in order.
        assertEquals(progress, events)
    }

    @Test
    fun observerInEntryToldOfState() {
        val entry = mapOf(1 to LifecycleObserver { state, message -> events.addAll(listOf(state, message)) }).entries.first()
        val state = LifecycleMonitoringState.STOPPED
        TaskRunnable(entry, state, "paused", 8).run()
        assertEquals(listOf(state, "paused"), events)
    }
}
