// Stand-in for an obfuscated runnable of the renderer package: hands one rasterised page to the printer.
package com.mapbox.maps.renderer

import java.nio.ByteBuffer
import printing.PrintingHost

class e_2(private val printer: PrintingHost, private val buffer: ByteBuffer, private val width: Int, private val height: Int) : Runnable {
    override fun run() = printer.onPageRasterized(buffer, width, height)
}
