// Stand-in for PdfRenderer's native renderer, which Robolectric lacks: Robolectric shadows of
// PdfRenderer and PdfRenderer.Page that read the page count and each page's MediaBox from the PDF
// bytes behind the descriptor and render a plain white page. Tests and the example use them.
package pdfrender

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.FileInputStream
import java.io.IOException
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @RealObject
    private lateinit var realRenderer: PdfRenderer

    /** Each page's width and height in points. */
    internal var sizes: List<IntArray> = emptyList()

    @Implementation
    protected fun __constructor__(input: ParcelFileDescriptor) {
        val text = String(FileInputStream(input.fileDescriptor).readBytes(), Charsets.ISO_8859_1)
        val objects = Regex("obj(.*?)endobj", RegexOption.DOT_MATCHES_ALL).findAll(text).map { it.groupValues[1] }.toList()
        val box = Regex("""/MediaBox\s*\[\s*([-\d.]+)\s+([-\d.]+)\s+([-\d.]+)\s+([-\d.]+)\s*]""")
        val inherited = objects.firstOrNull { Regex("""/Type\s*/Pages""").containsMatchIn(it) }?.let { box.find(it) }
        sizes = objects.filter { Regex("""/Type\s*/Page\b""").containsMatchIn(it) }.map { page ->
            val v = (box.find(page) ?: inherited ?: throw IOException("page without MediaBox")).groupValues.drop(1).map { it.toDouble() }
            intArrayOf((v[2] - v[0]).toInt(), (v[3] - v[1]).toInt())
        }
        if (sizes.isEmpty()) throw IOException("file not in PDF format or corrupted")
    }

    @Implementation
    protected fun getPageCount(): Int = sizes.size

    /**
     * Opens a page without checking whether another page is still open, whereas the platform
     * PdfRenderer throws IllegalStateException in that case.
     */
    @Implementation
    protected fun openPage(index: Int): PdfRenderer.Page = ReflectionHelpers.callConstructor(
        PdfRenderer.Page::class.java,
        ClassParameter.from(PdfRenderer::class.java, realRenderer),
        ClassParameter.from(Int::class.javaPrimitiveType, index),
    )

    @Implementation
    protected fun close() {}
}

@Implements(PdfRenderer.Page::class)
class ShadowPdfPage {
    private lateinit var size: IntArray

    @Implementation
    protected fun __constructor__(renderer: PdfRenderer, index: Int) {
        size = Shadow.extract<ShadowPdfRenderer>(renderer).sizes[index]
    }

    @Implementation
    protected fun getWidth(): Int = size[0]

    @Implementation
    protected fun getHeight(): Int = size[1]

    @Implementation
    protected fun render(destination: Bitmap, clip: Rect?, transform: Matrix?, renderMode: Int) {
        // Fills the bitmap white whatever the page holds and ignores the clip, transform and mode,
        // whereas the platform PdfRenderer draws the page content through the transform.
        destination.eraseColor(Color.WHITE)
    }

    @Implementation
    protected fun close() {}
}
