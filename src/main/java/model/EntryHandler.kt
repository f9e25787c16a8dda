package model

import collections.MapHolder

/** Handles one map entry; the app's code. */
fun interface EntryHandler {
    fun handle(holder: MapHolder, entry: Map.Entry<*, *>)
}
