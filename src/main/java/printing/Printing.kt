package printing

import android.content.Context
import channels.MessageChannel
import channels.MessageCodec
import java.nio.ByteBuffer
import messaging.ChannelMessenger

/** Passes rasterised pages, and the end of a raster job, on to Dart. */
class PrintingHost(@JvmField val host: Context, messenger: ChannelMessenger) {
    private val channel = MessageChannel(messenger, "printing", MessageCodec(), null)

    fun onPageRasterized(buffer: ByteBuffer, width: Int, height: Int) {
        channel.send(mapOf("method" to "onPageRasterized", "image" to buffer.array(), "width" to width, "height" to height), null)
    }

    fun onPageRasterEnd(error: String?) {
        channel.send(mapOf("method" to "onPageRasterEnd", "error" to error), null)
    }
}

/** Hands one rasterised page to the printer. */
class RasterizedPage(private val printer: PrintingHost, private val buffer: ByteBuffer, private val width: Int, private val height: Int) : Runnable {
    override fun run() = printer.onPageRasterized(buffer, width, height)
}

/** Kind 0: hands the end of a raster job, with its error or null, to the printer. */
class PrintCompletion(private val printer: PrintingHost, private val error: String?, private val kind: Int) : Runnable {
    override fun run() = printer.onPageRasterEnd(error)
}
