package webview

import android.net.http.SslError
import android.os.Message
import android.webkit.ClientCertRequest
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import channels.MessageChannel
import channels.MessageCodec
import channels.Reply
import channels.replyResult
import java.util.IdentityHashMap
import messaging.ChannelMessenger

/**
 * The messenger and codec of the WebView proxy APIs. The codec writes host objects (clients,
 * views, requests, errors, ...) as identifiers that it keeps for them, as pigeon's instance manager does.
 */
class ProxyApiRegistrar(@JvmField val messenger: ChannelMessenger) {
    private val identifiers = IdentityHashMap<Any, Long>()

    private val codec = object : MessageCodec() {
        override fun encodeOther(value: Any): Any? = synchronized(identifiers) { identifiers.getOrPut(value) { identifiers.size.toLong() } }
    }

    fun codec(): MessageCodec = codec
}

/** Pigeon's WebViewClient API: each call goes to Dart on `…WebViewClient.<method>` as [instance, arguments]. */
class WebViewClientApi(@JvmField val channel: ProxyApiRegistrar) {
    private fun send(method: String, arguments: List<Any?>, reply: (Result<Unit>) -> Unit) {
        val name = "dev.flutter.pigeon.webview_flutter_android.WebViewClient.$method"
        MessageChannel(channel.messenger, name, channel.codec(), null).send(arguments, Reply { reply(replyResult(it, name)) })
    }

    fun onReceivedHttpError(instance: Any, view: WebView, request: WebResourceRequest, response: WebResourceResponse, reply: (Result<Unit>) -> Unit) =
        send("onReceivedHttpError", listOf(instance, view, request, response), reply)

    fun onCreateWindow(instance: Any, view: WebView, dontResend: Message, resend: Message, reply: (Result<Unit>) -> Unit) =
        send("onCreateWindow", listOf(instance, view, dontResend, resend), reply)

    fun onReceivedSslError(instance: Any, view: WebView, handler: SslErrorHandler, error: SslError, reply: (Result<Unit>) -> Unit) =
        send("onReceivedSslError", listOf(instance, view, handler, error), reply)

    fun receivedClientCertRequest(instance: Any, view: WebView, request: ClientCertRequest, reply: (Result<Unit>) -> Unit) =
        send("onReceivedClientCertRequest", listOf(instance, view, request), reply)

    fun requestLoading(instance: Any, view: WebView, request: WebResourceRequest, reply: (Result<Unit>) -> Unit) =
        send("requestLoading", listOf(instance, view, request), reply)
}

/** The WebViewClient that Dart created; its calls go through [delegate]. */
class WebViewClientHolder(@JvmField val delegate: WebViewClientApi)

class WebChromeClientHolder(@JvmField val delegate: WebViewClientApi)

class WebViewClientImpl(@JvmField val api: WebViewClientApi)

class WebViewClientCompatImpl(@JvmField val api: WebViewClientApi)

/** Reads Dart's answer to onReceivedRequestErrorCompat (20) or onReceivedRequestError (21) for [reply]. */
class ReplyCallback(val kind: Int, private val reply: (Result<Unit>) -> Unit) : Reply {
    override fun reply(answer: Any?) {
        val method = if (kind == 20) "onReceivedRequestErrorCompat" else "onReceivedRequestError"
        reply.invoke(replyResult(answer, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.$method"))
    }
}

/** The reply that the WebView callbacks (4, 5) give their api calls: it takes the Result and ignores it. */
class IgnoredReply(val kind: Int) : (Result<Unit>) -> Unit {
    override fun invoke(result: Result<Unit>) {}
}
