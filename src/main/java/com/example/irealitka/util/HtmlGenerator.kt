/*
 * Turns local property and agent records into static HTML pages that link to each other. The index
 * links property_<id>.html, and each detail page links back to index.html and to agent_<id>.html.
 * Media Uris are reduced to their file names and referenced under media/. All record text passes
 * through esc before it is placed in the markup, and page wraps each body in the same document
 * shell.
 */
package com.example.irealitka.util

import android.net.Uri
import com.example.irealitka.data.local.entity.AgentEntity
import com.example.irealitka.data.local.entity.PropertyEntity
import java.io.File
import java.math.BigDecimal

/**
 * Builds the published HTML pages: the index of properties, one page per property and one per
 * agent. Media are referenced as `media/<file name>`, where PublishWorker uploads them.
 */
object HtmlGenerator {
    /**
     * Only these extensions become a video tag; every other media file, including an unknown type,
     * is shown as an image.
     */
    private val VIDEO_EXTENSIONS = setOf("mp4", "webm", "mkv", "3gp", "mov")
    private const val BACK_LINK = "<p><a href=\"index.html\">Zpět na nabídku</a></p>"

    /** The index: each property's address, price and layout, linking to its page. */
    fun generatePropertyListHtml(properties: List<PropertyEntity>): String {
        // An empty list shows a note instead of an empty ul element.
        val items = if (properties.isEmpty()) "<p>Žádné nemovitosti k zobrazení.</p>" else properties.joinToString(
            "\n", "<ul>\n", "\n</ul>"
        ) { p ->
            "<li><a href=\"property_${p.id}.html\">${esc(p.address)}</a> – ${esc(price(p.price))} – ${esc(p.layout)}</li>"
        }
        return page("Nabídka nemovitostí", "<h1>Nabídka nemovitostí</h1>\n$items")
    }

    /** A property's fields, media and agent (or a note when it has none). */
    fun generatePropertyDetailHtml(property: PropertyEntity, agent: AgentEntity?): String {
        val media = property.mediaUrls.joinToString("\n") { url ->
            val name = mediaName(url)
            val src = esc("media/$name")
            if (name.substringAfterLast('.', "").lowercase() in VIDEO_EXTENSIONS) {
                "<video src=\"$src\" controls width=\"640\"></video>"
            } else {
                "<img src=\"$src\" alt=\"${esc(property.address)}\" width=\"640\">"
            }
        }
        // With no agent there is no agent page to link, so only a note is shown.
        val agentHtml = if (agent != null) {
            "<p>Makléř: <a href=\"agent_${agent.id}.html\">${esc(agent.name)}</a></p>"
        } else {
            "<p>Makléř není přiřazen.</p>"
        }
        // Sections appear in this order, joined by newlines; with no media, a note replaces the
        // gallery.
        val body = listOf(
            BACK_LINK,
            "<h1>${esc(property.address)}</h1>",
            "<p>Cena: ${esc(price(property.price))}</p>",
            "<p>Dispozice: ${esc(property.layout)}</p>",
            "<p>Pozemek: ${esc(property.landLayout)}</p>",
            "<h2>Popis</h2>",
            "<p>${text(property.description)}</p>",
            "<h2>Fotografie a videa</h2>",
            media.ifEmpty { "<p>Bez fotografií.</p>" },
            "<h2>Kontakt</h2>",
            agentHtml
        ).joinToString("\n")
        return page(property.address, body)
    }

    /** An agent's name, e-mail, phone, bio and photo. */
    fun generateAgentDetailHtml(agent: AgentEntity): String {
        // With no photo the entry is empty, and the filter below removes it from the page.
        val photo = agent.photoUrl?.let { "<img src=\"${esc("media/" + mediaName(it))}\" alt=\"${esc(agent.name)}\" width=\"320\">" } ?: ""
        val body = listOf(
            BACK_LINK,
            "<h1>${esc(agent.name)}</h1>",
            photo,
            "<p>E-mail: <a href=\"mailto:${esc(agent.email)}\">${esc(agent.email)}</a></p>",
            "<p>Telefon: ${esc(agent.phone)}</p>",
            "<p>${text(agent.bio)}</p>"
        ).filter { it.isNotEmpty() }.joinToString("\n")
        return page(agent.name, body)
    }

    /**
     * The title is escaped here, so callers pass raw address or name text.
     */
    private fun page(title: String, body: String) = listOf(
        "<!DOCTYPE html>",
        "<html lang=\"cs\">",
        "<head>",
        "<meta charset=\"utf-8\">",
        "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">",
        "<title>${esc(title)}</title>",
        "</head>",
        "<body>",
        body,
        "</body>",
        "</html>"
    ).joinToString("\n", postfix = "\n")

    /** The file name as PublishWorker uploads it: the last segment of the Uri's path. */
    private fun mediaName(url: String) = File(Uri.parse(url).path ?: url).name

    /** The price without trailing zeros, e.g. "3500000 Kč" or "1234.5 Kč". */
    private fun price(value: Double) = BigDecimal.valueOf(value).stripTrailingZeros().toPlainString() + " Kč"

    /** Escaped text with line breaks kept. */
    private fun text(value: String) = esc(value).replace("\n", "<br>\n")

    /**
     * Quotes are escaped as well because values also go into attributes. For example, Tom &
     * "Jerry" becomes Tom &amp; &quot;Jerry&quot;.
     */
    private fun esc(value: String): String = buildString {
        for (c in value) when (c) {
            '&' -> append("&amp;")
            '<' -> append("&lt;")
            '>' -> append("&gt;")
            '"' -> append("&quot;")
            '\'' -> append("&#39;")
            else -> append(c)
        }
    }
}
