package com.dalvifen.core.data.kyc.config

import co.touchlab.kermit.Logger
import com.dalvifen.core.common.deeplink.DeepLinkEvents
import com.dalvifen.core.common.deeplink.KycCompletionEvent
import com.dalvifen.core.common.deeplink.KycCompletionStatus
import com.dalvifen.core.common.toUuid
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Locale
import kotlin.concurrent.thread

/**
 * The desktop app owns no URI scheme a verification page could return to, so the page returns to a
 * loopback address this provider listens on (a free port on 127.0.0.1, opened on first use):
 * `http://127.0.0.1:<port>/kyc/callback/<profileId>`. The vendor appends its decision as `status`
 * (Approved, Declined, In Review), which reaches the app as that profile's KYC completion through
 * [DeepLinkEvents], as a deep link does on a phone. No callback is sent when the port cannot be opened.
 */
class JvmDiditCallbackUrlProvider(
    private val deepLinkEvents: DeepLinkEvents,
) : DiditCallbackUrlProvider {
    private val logger = Logger.withTag("JvmDiditCallbackUrlProvider")

    private val server: HttpServer? by lazy {
        runCatching {
            HttpServer.create(InetSocketAddress(LOOPBACK_HOST, 0), 0).apply {
                createContext(CALLBACK_PATH) { exchange -> try { answer(exchange) } finally { exchange.close() } }
                // The server's dispatcher thread takes on the daemon flag of the thread starting
                // it, so the listener never keeps the program alive.
                thread(isDaemon = true) { start() }.join()
            }
        }.onFailure { logger.e(it) { "KYC callback listener could not be opened" } }.getOrNull()
    }

    override fun getCallbackUrl(profileId: String): String? =
        server?.let { "http://$LOOPBACK_HOST:${it.address.port}$CALLBACK_PATH$profileId" }

    private fun answer(exchange: HttpExchange) {
        val profileId = exchange.requestURI.path.removePrefix(CALLBACK_PATH)
        val status = exchange.requestURI.rawQuery.orEmpty().split('&')
            .map { it.split('=', limit = 2) }
            .firstOrNull { it.first() == "status" }?.getOrNull(1)
            ?.let { URLDecoder.decode(it, Charsets.UTF_8).trim().uppercase(Locale.ROOT).replace(SEPARATORS, "_") }
        // "In Review", "in-review" and "IN_REVIEW" all name IN_REVIEW.
        val completion = KycCompletionStatus.entries.firstOrNull { it.name == status }
        if (completion != null && profileId.isNotBlank()) {
            deepLinkEvents.notifyKycCompleted(KycCompletionEvent(profileId.toUuid(), completion))
        }
        val page = if (completion != null) "Verification finished. You can return to DalviFen." else "Unknown verification result."
        val bytes = page.encodeToByteArray()
        exchange.responseHeaders.set("Content-Type", "text/plain; charset=utf-8")
        exchange.sendResponseHeaders(if (completion != null) 200 else 400, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private companion object {
        const val LOOPBACK_HOST = "127.0.0.1"
        const val CALLBACK_PATH = "/kyc/callback/"
        val SEPARATORS = Regex("[\\s-]+")
    }
}
