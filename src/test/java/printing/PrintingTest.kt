/*
 * Checks the PDF raster job end to end under Robolectric with the PDF shadows. raster runs the job
 * once and idles the main looper. It then turns each message recorded on the printing channel into
 * a "width x height" line or an "end error" line. The tests expect the pages in the order asked
 * for, each at 1.5 times its MediaBox size, followed by one end message whose error is null unless
 * the bytes are unreadable.
 */
package printing

import android.os.Looper
import app.bridge.tasks.BridgeTask
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdfrender.ShadowPdfPage
import pdfrender.ShadowPdfRenderer
import testing.RecordingMessenger

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPdfRenderer::class, ShadowPdfPage::class])
class PrintingTest {
    /**
     * Two pages, with MediaBoxes of 100 by 200 and 101 by 50 points; the Pages object has no
     * MediaBox, so each page has to carry its own.
     */
    private val pdf = ("%PDF-1.4 1 0 obj<</Type/Pages/Kids[2 0 R 3 0 R]/Count 2>>endobj " +
        "2 0 obj<</Type/Page/Parent 1 0 R/MediaBox[0 0 100 200]>>endobj " +
        "3 0 obj<</Type/Page/Parent 1 0 R/MediaBox[0 0 101 50]>>endobj").toByteArray()

    /** Runs the raster job and describes each message to Dart as "width x height" or "end error". */
    private fun raster(bytes: ByteArray, pages: ArrayList<Int>?): List<String> {
        val messenger = RecordingMessenger()
        // The scale of 1.5 gives the expected sizes: 100 × 200 becomes 150 × 300, and 101 × 50
        // becomes 151.5 × 75, which the expectations show cut down to 151.
        BridgeTask(PrintingHost(RuntimeEnvironment.getApplication(), messenger), bytes, pages, 1.5, 9).run()
        // Running the job does not deliver what it posts to the main looper; idling the looper
        // does, so sent is complete before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        return messenger.sent.map { (channel, text) ->
            assertEquals("printing", channel)
            val message = JSONObject(text as String)
            // With no error, opt gives null or JSONObject.NULL, and both print as "end null".
            if (message.getString("method") == "onPageRasterEnd") "end " + message.opt("error")
            else {
                val (width, height) = message.getInt("width") to message.getInt("height")
                // Four entries per pixel: the first page carries 150 × 300 × 4 = 180000.
                assertEquals(width * height * 4, message.getJSONArray("image").length())
                "$width x $height"
            }
        }
    }

    @Test
    fun everyPageArrivesScaledInOrderThenTheEnd() {
        assertEquals(listOf("150 x 300", "151 x 75", "end null"), raster(pdf, null))
    }

    @Test
    fun selectedPagesOnlyAndUnreadableBytesEndWithError() {
        // Indexes 1 then 0 come back in that order, so the list order, not the order in the file,
        // decides the output.
        assertEquals(listOf("151 x 75", "150 x 300", "end null"), raster(pdf, arrayListOf(1, 0)))
        // Bytes with no page objects give exactly one message, an end that carries a non-null
        // error.
        val failed = raster("not a pdf".toByteArray(), null).single()
        assertTrue(failed, failed.startsWith("end ") && failed != "end null")
    }
}
