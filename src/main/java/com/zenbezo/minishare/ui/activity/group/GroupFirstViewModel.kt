/*
 * Loads the hot game page. A banner request and a game list request are started from one
 * coroutine, and each fills its own list. Every response or error from either request calls
 * updateMaterials, which rebuilds the whole row list from both lists and publishes it with a
 * matching ChatState. Observers can therefore get two updates per load, in whichever order the
 * responses arrive. The lists persist across loads and are cleared only when their own request
 * succeeds, so on a reload a failed request keeps showing its earlier data.
 */
package com.zenbezo.minishare.ui.activity.group

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.event.job.AppHelper
import app.core.main.module.net.callback.ResponseCallback2
import app.chat.model.ChatMessage
import app.chat.model.ChatState
import app.chat.model.MessageUtil
import app.network.NetChecker
import com.brivanix.zapyago.R
import okhttp3.Call
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class GroupFirstViewModel : ViewModel() {
    /**
     * Moves through Loading, then Error, Empty or Done. Each time materials is published, the
     * state is set just before it.
     */
    val state: MutableLiveData<ChatState> = MutableLiveData()
    private val repository: MessageUtil = MessageUtil()
    val materials: MutableLiveData<List<ChatMessage>> = MutableLiveData()
    /**
     * Holds at most one banner, because only the first entry of the response is kept.
     */
    private val gameBanners: MutableList<ChatMessage.ShareMessage> = mutableListOf()
    private val gameList: MutableList<ChatMessage.FileMessage> = mutableListOf()

    fun loadHotH5Games(context: Context) {
        val title = context.resources.getString(R.string.hot_h5_game)
        loadGameMaterial(title)
    }

    fun loadGameMaterial(title: String) {
        // Runs on the main dispatcher, so the LiveData values can be assigned with value directly.
        GlobalScope.launch(Dispatchers.Main) {

            state.value = ChatState.LoadingState()
            // When offline, no request is made. Instead, a single NumberMessage(1) row is shown,
            // which MaterialError renders as the no-network row.
            if (!NetChecker.isConnected()) {
                state.value = ChatState.ErrorState()
                materials.value = mutableListOf(ChatMessage.NumberMessage(1))
                return@launch
            }

            // 前面是banner图，后面是日和游戏
            try {
                // Banner request. The result arrives through the callback, so this try only
                // catches exceptions thrown while the request is being started.
                AppHelper.getRequestCallback(AppHelper.buildUrl("/v4/plugin/ad?type=17"),
                        object : ResponseCallback2<Any>() {
                            override fun onResponse(res: Any, code: Int) {
                                val json = AppHelper.parseJson(res as String?)
                                val list = json.optJSONArray("resource")
                                // Cleared only on success, so a repeated load replaces the banner
                                // rather than appending a second one.
                                gameBanners.clear()
                                if (list != null && list.length() > 0) {
                                    gameBanners.add(with(list.get(0) as JSONObject) {
                                        // Maps JSON keys to fields: sendId from mid, checkState
                                        // from pkv and transferId from size. The opt getters
                                        // return defaults instead of throwing when a key is
                                        // missing.
                                        ChatMessage.ShareMessage(msgId = this.optLong("id"),
                                                sendId = this.optInt("mid"),
                                                url = this.optString("url").let {
                                                    return@let it
                                                },
                                                thumb = this.optString("thumb").let {
                                                    return@let it
                                                },
                                                icon = this.optString("icon").let {
                                                    return@let it
                                                },
                                                pkg = this.optString("pkg").let {
                                                    return@let it
                                                },
                                                checkState = this.optInt("pkv"),
                                                transferId = this.optLong("size"),
                                                fName = this.optString("fname").let { return@let it },
                                                title = this.optString("name").let { return@let it },
                                                webTitle = this.optString("title").let { return@let it },
                                                jumpAppPkg = this.optString("jumpAppPkg").let { return@let it },
                                                jumpAppUrl = this.optString("jumpAppUrl").let { return@let it },
                                                deepLink = this.optString("deepLink").let { return@let it },
                                                memo = this.optString("memo").let { return@let it },
                                                name = this.optString("name"), isSend = 0, cnt = 0, index = 0,
                                                jsonString = this.toString().let { return@let it })
                                    })
                                }
                                // Publishes even if the game request has not answered yet. On a
                                // first load, this can briefly show only the banner before the
                                // games arrive.
                                updateMaterials(title)
                            }

                            // Errors also republish, so whatever the other request has loaded
                            // still gets shown.
                            override fun onError(e: Call, exception: Exception, code: Int) {
                                updateMaterials(title)
                            }
                        })
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                AppHelper.getRequestCallback(AppHelper.buildUrl("/v4/plugin/ad?type=19"),
                        object : ResponseCallback2<Any>() {
                            override fun onResponse(res: Any, code: Int) {
                                val json = AppHelper.parseJson(res as String?)
                                val list = json.optJSONArray("resource")
                                gameList.clear()
                                // A missing resource array counts as zero games, which leaves
                                // gameList empty after the clear.
                                val length = list?.length() ?: 0
                                for (i in 0 until length) {
                                    gameList.add(with(list.get(i) as JSONObject) {
                                        // sendId is taken from size and duration from users, and
                                        // title repeats name.
                                        ChatMessage.FileMessage(id = this.optString("id").let { return@let it },
                                                name = this.optString("name").let { return@let it },
                                                thumb = this.optString("thumb"),
                                                sendId = this.optLong("size"),
                                                isSend = false,
                                                url = this.optString("url").let { return@let it },
                                                title = this.optString("name").let { return@let it },
                                                duration = this.optLong("users"))
                                    })
                                }
                                updateMaterials(title)
                            }

                            override fun onError(e: Call, exception: Exception, code: Int) {
                                updateMaterials(title)
                            }

                        })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    private fun updateMaterials(title: String) {
        // Empty only when both lists are empty. In that case the single NumberMessage(2) row
        // replaces the content.
        if(gameBanners.isEmpty() && gameList.isEmpty()){
            state.value = ChatState.EmptyState()
            materials.value = mutableListOf( ChatMessage.NumberMessage(2))
            return
        }
        val text = ChatMessage.TitleMessage(title)
        state.value = ChatState.DoneState()
        // Builds a new list on each call. For example, 1 banner and 3 games give [banner, title,
        // g1, g2, g3]. With no games, the title is left out and only the banner row remains.
        materials.value = ArrayList<ChatMessage>().apply {
            addAll(gameBanners)
            if(gameList.isNotEmpty()){
                add(text)
                addAll(gameList)
            }
        }
    }

}
