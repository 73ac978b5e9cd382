/*
 * Handles the group chat's outgoing side. A message is stored locally through ChatStore and then
 * sent as a packet to every peer the SDK currently knows. The helpers describe a picked image,
 * video or audio file as a small JSON item, and buildMessage produces the file or thumbnail URL a
 * receiver fetches. notifyAllImageMsg combines these to broadcast one picture message per picked
 * image. items is a LiveData list for the screen to observe.
 */
package com.zenbezo.minishare.ui.activity.groupchat

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.chat.state.ChatMessage
import app.chat.state.ChatStore
import app.connection.DeviceHolder
import app.transfer.Peer
import app.transfer.SdkCore
import app.transfer.model.FileUtils2
import com.brivanix.sdk.core.DmMessageActor
import com.zenbezo.minishare.manager.file.media.audio.DmAudio
import com.zenbezo.minishare.manager.file.media.image.DmImage
import com.zenbezo.minishare.manager.file.media.video.DmVideo
import device.identity.NetworkUtil
import org.json.JSONObject
import user.account.UserSession

/**
 * @ClassName: GroupChatViewModel
 * @Package: com.zenbezo.minishare.ui.activity.groupchat
 */
class GroupChatViewModel : ViewModel() {
    @JvmField
    val sdk: SdkCore = SdkCore.getInstance()
    @JvmField
    val items: MutableLiveData<MutableList<ChatMessage>> = MutableLiveData<MutableList<ChatMessage>>()

    /**
     * The message is stored once, then sent to each peer through the current state of the engine's
     * state machine, as packet type 11 to that peer's IP. With no peers, it is only stored.
     */
    fun sendToAllUsers(message: ChatMessage) {
        ChatStore.addMessage(message)
        for (peer in sdk.peers) {
            val json = message.toJson()
            val ip = peer.ipAddress
            sdk.engine.stateMachine.currentState.onSend(DmMessageActor.buildPacket(11, json, null), ip)
        }
    }

    /**
     * subCate and duration are always 0 here. A JSON error returns an empty string instead of
     * throwing, and the video and audio versions below follow the same pattern.
     */
    fun imageToJson(image: DmImage) : String{
        val jsonObject = JSONObject()
        try {
            jsonObject.put("title",image.name)
            jsonObject.put("category","image")
            jsonObject.put("subCate",0)
            jsonObject.put("duration",0)
            return jsonObject.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    fun videoToJson(video: DmVideo) : String{
        val jsonObject = JSONObject()
        try {
            jsonObject.put("title",video.name)
            jsonObject.put("category","video")
            jsonObject.put("subCate",0)
            jsonObject.put("duration",0)
            return jsonObject.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    fun audioToJson(audio: DmAudio) : String{
        val jsonObject = JSONObject()
        try {
            jsonObject.put("title",audio.name)
            jsonObject.put("category","audio")
            jsonObject.put("subCate",0)
            jsonObject.put("duration",0)
            return jsonObject.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * isMine replaces the peer's address with loopback but keeps the peer's HTTP port. thumbReq
     * picks the thumbnail URL over the full-file URL, and any exception while building the URL
     * yields null.
     */
    fun buildMessage(peer: Peer, md5: String?, fileName: String?, isMine: Boolean, thumbReq: Boolean): String? {
        val ip: String = if (isMine) "127.0.0.1" else peer.ipAddress
        return try {
            if (!thumbReq) {
                FileUtils2.buildFileUrl(md5, fileName, "title", ip, peer.httpPort)
            } else {
                FileUtils2.buildThumbUrl(md5, fileName, "title", ip, peer.httpPort)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            null
        }
    }
    /** Sends each picture chosen in the picker to every member, as a picture message (type 2). */
    fun notifyAllImageMsg(images: List<DmImage>) {
        val name = UserSession.getInstance().profile.displayName
        val deviceId = NetworkUtil.getDeviceId()
        for (image in images) {
            val json = JSONObject()
            try {
                // Both URLs use the local device as peer with isMine false, so they carry its own
                // network address. The path goes in the file-name slot and the image id in the
                // thumbnail slot.
                json.put("path", buildMessage(DeviceHolder.localDevice, "image", image.path, false, false))
                json.put("thumb", buildMessage(DeviceHolder.localDevice, "image", image.id.toString(), false, true))
                json.put("title", image.name)
                json.put("size", image.length())
                json.put("item", imageToJson(image))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The message is sent even if a put failed, carrying only the fields added before the
            // failure.
            sendToAllUsers(ChatMessage(2, 1, json.toString(), name, deviceId, 1, "", ""))
        }
    }
}
