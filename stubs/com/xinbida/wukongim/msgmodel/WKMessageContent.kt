// Stand-in for the IM SDK (not served here): message contents.
package com.xinbida.wukongim.msgmodel

import java.io.Serializable

open class WKMessageContent : Serializable {
    var content: String? = null
    var type = 0

    /** Takes the content of another message's model. */
    fun assignment(other: WKMessageContent?) {
        content = other?.content
    }

    /** What a message list or a confirmation shows for this content. */
    open fun getDisplayContent(): String = content ?: ""
}

class WKTextContent(text: String) : WKMessageContent() {
    init {
        type = 1
        content = text
    }
}

class WKImageContent(var localPath: String) : WKMessageContent() {
    var url = ""
    var width = 0
    var height = 0

    init {
        type = 2
    }

    override fun getDisplayContent() = "[Image] $url"
}

class WKVideoContent : WKMessageContent() {
    var url = ""
    var cover = ""
    var localPath = ""
    var coverLocalPath = ""

    init {
        type = 5
    }

    override fun getDisplayContent() = "[Video] $url"
}
