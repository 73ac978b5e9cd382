/*
 * Sealed hierarchy of chat message kinds: a title, a file, a number and a share, each a separate
 * subclass matched with `is` or an exhaustive `when`. Constructor parameters without val or var,
 * such as sendId, isSend and title, are only used during construction and are not kept as
 * properties.
 */
package app.chat.model

/**
 * 聊天事件、消息事件
 */
sealed class ChatMessage {
    class TitleMessage(val title: String) : ChatMessage()
    class FileMessage(
        @JvmField val id: String,
        @JvmField val name: String,
        val thumb: String,
        sendId: Long,
        isSend: Boolean,
        @JvmField val url: String,
        title: String,
        val duration: Long,
    ) : ChatMessage()

    class NumberMessage(val number: Int) : ChatMessage()

    /**
     * msgId, url, thumb and pkg are var and can change after construction; transferId is fixed.
     */
    class ShareMessage(
        var msgId: Long,
        sendId: Int,
        @JvmField var url: String,
        var thumb: String,
        icon: String,
        @JvmField var pkg: String,
        checkState: Int,
        @JvmField val transferId: Long,
        fName: String,
        title: String,
        webTitle: String,
        jumpAppPkg: String,
        jumpAppUrl: String,
        deepLink: String,
        jsonString: String,
        isSend: Int,
        localPath: String = "",
        cnt: Int,
        index: Int,
        md5: String = "",
        memo: String,
        name: String
    ) : ChatMessage()
}
