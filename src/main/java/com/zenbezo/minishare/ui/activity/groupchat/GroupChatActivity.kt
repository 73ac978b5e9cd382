/*
 * Hosts the group chat screen and closes it when the connection goes away. On creation it
 * registers a connection listener, and onDestroy removes it. The listener finishes the activity
 * when the state returns to idle, or when a peer-found event arrives while the SDK reports no
 * peers. initView adds a GroupChatFragment to the container, and back presses and chat change
 * notifications are routed to that fragment. Back closes the first open viewer or panel and leaves
 * the screen only when none is open.
 */
package com.zenbezo.minishare.ui.activity.groupchat

import android.os.Bundle
import android.view.MotionEvent
import app.chat.state.ChatObserver
import app.transfer.ConnectionListener
import app.transfer.Peer
import app.transfer.SdkCore
import com.brivanix.sdk.api.DmConnectionState
import com.brivanix.zapyago.R
import com.zenbezo.minishare.ui.base.activity.BaseActivity

/**
 * @ClassName: GroupChatActivity
 * @Package: com.zenbezo.minishare.ui.activity.groupchat
 */
class GroupChatActivity : BaseActivity(), ChatObserver {
    private lateinit var chatFragment: GroupChatFragment

    private val connectionListener: ConnectionListener = object : ConnectionListener() {
        override fun onStateChanged(oldState: DmConnectionState, newState: DmConnectionState) {
            if (newState == DmConnectionState.STATE_IDLE) {
                finish()
            }
        }

        override fun onPeerFound(p: Peer) {
            // A missing SDK instance counts as zero peers, so it also closes the screen.
            if ((SdkCore.instance?.let { it.peers.size } ?: 0) == 0) {
                finish()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_group_chat
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN){
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun initView() {
        chatFragment = GroupChatFragment()
        // chatFragment is assigned only here. onBackPressed and onChanged2 rely on this having
        // run, or the lateinit access throws.
        supportFragmentManager.beginTransaction().add(R.id.chat_container,chatFragment).commit()
    }

    /**
     * The order of checks is image viewer, video, audio, media panel, then emotion panel, and only
     * the first one showing is handled. The image viewer gets its own say: if its onBackPressed
     * returns false it stays open, but the press is still consumed.
     */
    override fun onBackPressed() {
        val isShown: Boolean =
            if (chatFragment.imageShown) {
                if (chatFragment.imageFragment.onBackPressed()) {
                    chatFragment.hideFragment(chatFragment.imageFragment, 2)
                    chatFragment.imageShown = false
                }
                true
            }else if(chatFragment.videoShown){
                chatFragment.hideFragment(chatFragment.videoFragment, 2)
                chatFragment.videoShown = false
                true
            }else if(chatFragment.audioShown){
                chatFragment.hideFragment(chatFragment.audioFragment, 2)
                chatFragment.audioShown = false
                true
            }else if(chatFragment.mediaPanelShown){
                chatFragment.hideMediaPanel()
                true
            }else if(chatFragment.emotionPanelShown){
                chatFragment.hideEmotionPanel()
                true
            }else false
        //如果没有数据显示，关闭或退出界面
        if (!isShown) super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SdkCore.getInstance().addListener(connectionListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        SdkCore.getInstance().removeListener(connectionListener)
    }

    override fun onChanged2(){
        chatFragment.onChanged2()
    }
}
