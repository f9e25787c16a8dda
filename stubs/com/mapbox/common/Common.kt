// Stand-in for Mapbox Common (not served): the tracing switch, lifecycle monitoring and offline progress types.
package com.mapbox.common

object MapboxTracing {
    @JvmField
    var platformTracingEnabled = false
}

enum class LifecycleMonitoringState { STARTED, STOPPED }

fun interface LifecycleObserver {
    fun onMonitoringStateChanged(state: LifecycleMonitoringState, error: String?)
}

object LifecycleMonitorAndroid {
    /** Tells the observer held in [entry] (its value) of the new state. */
    @JvmStatic
    fun notifyObserver(entry: Map.Entry<*, *>, state: LifecycleMonitoringState, message: String) {
        (entry.value as LifecycleObserver).onMonitoringStateChanged(state, message)
    }
}

data class TileRegionLoadProgress(val completedResourceCount: Long, val requiredResourceCount: Long)

data class TileRegionEstimateProgress(val completedResourceCount: Long, val requiredResourceCount: Long)
