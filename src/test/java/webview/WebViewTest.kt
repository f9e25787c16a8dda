/*
 * Checks that the webview client and chrome holders, and the plain and compat WebViewClient
 * implementations, send each callback on a WebViewClient channel with an identifier for each
 * argument. Identifiers are handed out in the order objects are first seen and are reused for the
 * same object. One expected list therefore proves both which method each call reaches and how
 * identities are kept. A second test checks that a null reply fails with a message that names the
 * channel.
 */
package webview

import android.net.http.SslError
import android.os.Message
import android.webkit.*
import app.bridge.tasks.BridgeTask
import app.dispatch.TaskRunnable
import compat.ErrorInfo
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.RecordingMessenger

@RunWith(RobolectricTestRunner::class)
class WebViewTest {
    /**
     * The prefix shared by every channel; the assertion strips it so that only the method name
     * remains.
     */
    private val prefix = "dev.flutter.pigeon.webview_flutter_android.WebViewClient."

    @Test
    fun callbacksSendArgumentsWithKeptIdentifiers() {
        val messenger = RecordingMessenger()
        val api = WebViewClientApi(ProxyApiRegistrar(messenger))
        val client = WebViewClientHolder(api)
        val chrome = WebChromeClientHolder(api)
        val view = WebView(RuntimeEnvironment.getApplication())
        // Every method of this proxy returns null; the request is needed only for its identity,
        // which shows as id 2.
        val request = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, _, _ -> null } as WebResourceRequest
        val response = WebResourceResponse(null, null, null)
        val dontResend = Message()
        val resend = Message()
        val handler = SslErrorHandler()
        val sslError = SslError(0, view.certificate)
        // First sight numbers the arguments: client 0, view 1, request 2 and the ErrorInfo 3. The
        // last argument picks the callback, and 15 gives onReceivedRequestErrorCompat.
        BridgeTask(client, view, request, ErrorInfo(), 15).run()
        // The view and the request keep ids 1 and 2; only the response is new and gets 4.
        BridgeTask(client, view, request, response, 16).run()
        BridgeTask(client, view, dontResend, resend, 17).run()
        BridgeTask(client, view, handler, sslError, 18).run()
        // The chrome holder is new and gets 9, yet the message and SSL arguments keep ids 5 to 8,
        // and the call still goes out on a WebViewClient channel.
        BridgeTask(chrome, view, dontResend, resend, 19).run()
        BridgeTask(chrome, view, handler, sslError, 20).run()
        // A WebResourceError, unlike ErrorInfo, is sent as onReceivedRequestError without Compat,
        // and it gets id 10.
        BridgeTask(chrome, view, request, object : WebResourceError() {
            override fun getErrorCode() = 0
            override fun getDescription() = ""
        }, 21).run()
        BridgeTask(chrome, view, request, response, 22).run()
        val certificateRequest = object : ClientCertRequest() {
            override fun getKeyTypes() = null
            override fun getPrincipals() = null
            override fun getHost() = null
            override fun getPort() = 0
            override fun proceed(key: java.security.PrivateKey?, chain: Array<java.security.cert.X509Certificate>?) {}
            override fun ignore() {}
            override fun cancel() {}
        }
        val plain = WebViewClientImpl(api)
        val compat = WebViewClientCompatImpl(api)
        // plain gets 11 and the certificate request gets 12; the compat client below gets 13 and
        // reuses 12, and both clients send the same method names.
        TaskRunnable(plain, view, certificateRequest, 21).run()
        TaskRunnable(plain, view, request, 22).run()
        TaskRunnable(compat, view, certificateRequest, 23).run()
        TaskRunnable(compat, view, request, 24).run()
        assertEquals(listOf(
            "onReceivedRequestErrorCompat [0,1,2,3]", "onReceivedHttpError [0,1,2,4]",
            "onCreateWindow [0,1,5,6]", "onReceivedSslError [0,1,7,8]",
            "onCreateWindow [9,1,5,6]", "onReceivedSslError [9,1,7,8]",
            "onReceivedRequestError [9,1,2,10]", "onReceivedHttpError [9,1,2,4]",
            "onReceivedClientCertRequest [11,1,12]", "requestLoading [11,1,2]",
            "onReceivedClientCertRequest [13,1,12]", "requestLoading [13,1,2]",
        ), messenger.sent.map { (channel, text) -> channel.removePrefix(prefix) + " $text" })
    }

    @Test
    fun replyNamesItsKindsChannel() {
        val failures = ArrayList<String?>()
        // A null reply fails, and substringAfter keeps only the tail after the prefix; for kind 20
        // that tail is "onReceivedRequestErrorCompat'.".
        for (kind in 20..21) ReplyCallback(kind) { failures.add(it.exceptionOrNull()?.message?.substringAfter(prefix)) }.reply(null)
        assertEquals(listOf("onReceivedRequestErrorCompat'.", "onReceivedRequestError'."), failures)
    }
}
