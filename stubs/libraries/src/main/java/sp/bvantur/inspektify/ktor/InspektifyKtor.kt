// Stand-in for the inspektify ktor plugin (sp.bvantur.inspektify.ktor), which no registry serves:
// only the members the code calls. There is no traffic inspector window here; the plugin hands the
// traffic on to ktor's own Logging plugin, with the headers and the JSON body properties the caller
// names redacted.
package sp.bvantur.inspektify.ktor

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpClientPlugin
import io.ktor.client.plugins.api.ClientPluginInstance
import io.ktor.client.plugins.logging.DEFAULT
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.logging.LoggingConfig
import io.ktor.util.AttributeKey

object InspektifyKtor : HttpClientPlugin<InspektifyKtor.Config, ClientPluginInstance<LoggingConfig>> {
    class Config {
        /** Header names (any case) whose values are logged as `***`. */
        var redactHeaders: List<String> = emptyList()

        /** JSON property names whose values, whatever their shape, are logged as `"***"`. */
        var redactBodyProperties: List<String> = emptyList()

        /** Opens the inspector by a keyboard shortcut; this stand-in has no inspector, so it has no effect. */
        var shortcutEnabled: Boolean = true
    }

    override val key: AttributeKey<ClientPluginInstance<LoggingConfig>> = AttributeKey("InspektifyKtor")

    override fun prepare(block: Config.() -> Unit): ClientPluginInstance<LoggingConfig> {
        val config = Config().apply(block)
        return Logging.prepare {
            level = LogLevel.ALL
            logger = RedactingLogger(Logger.DEFAULT, config.redactBodyProperties)
            sanitizeHeader { name -> config.redactHeaders.any { it.equals(name, ignoreCase = true) } }
        }
    }

    override fun install(plugin: ClientPluginInstance<LoggingConfig>, scope: HttpClient) = Logging.install(plugin, scope)
}

private class RedactingLogger(private val target: Logger, properties: List<String>) : Logger {
    private val keyPattern = properties.takeIf { it.isNotEmpty() }
        ?.let { names -> Regex("\"(${names.joinToString("|") { Regex.escape(it) }})\"\\s*:\\s*") }

    override fun log(message: String) = target.log(keyPattern?.let { redact(message, it) } ?: message)

    private fun redact(text: String, pattern: Regex): String {
        val out = StringBuilder()
        var position = 0
        while (true) {
            val key = pattern.find(text, position) ?: break
            out.append(text, position, key.range.last + 1).append("\"***\"")
            position = valueEnd(text, key.range.last + 1)
        }
        return out.append(text, position, text.length).toString()
    }

    /** The index just past the JSON value (string, object, array or bare literal) starting at [start]. */
    private fun valueEnd(text: String, start: Int): Int {
        var depth = 0
        var inString = false
        var i = start
        while (i < text.length) {
            val c = text[i]
            when {
                inString -> if (c == '\\') i++ else if (c == '"') { inString = false; if (depth == 0) return i + 1 }
                c == '"' -> inString = true
                c == '{' || c == '[' -> depth++
                c == '}' || c == ']' -> if (depth == 0) return i else if (--depth == 0) return i + 1
                depth == 0 && (c == ',' || c.isWhitespace()) -> return i
            }
            i++
        }
        return text.length
    }
}
