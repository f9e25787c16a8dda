// Stand-in for the Mapbox Flutter plugin's string helper (not served): joins two strings.
package com.mapbox.maps.mapbox_maps

object i {
    @JvmStatic
    fun k(a: String, b: String): String = a + b
}
