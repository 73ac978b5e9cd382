package app.chat.state

import androidx.lifecycle.MutableLiveData

/**
 * Process-wide chat state held in LiveData. The message list always starts with a placeholder
 * entry, and showEmpty starts false.
 */
object ChatStore {
    val messages: MutableLiveData<MutableList<ChatMessage>> = MutableLiveData()

    val showEmpty = MutableLiveData<Boolean>()
    val placeholder = ChatMessage(0, 0, "", "", "", -1, "", "")

    init {
        messages.value = mutableListOf(placeholder)
        showEmpty.value = false
    }

    @JvmStatic
    fun addMessage(chatEntity: ChatMessage) {
        // The same list is changed in place and then assigned back, so that observers of messages
        // are notified.
        val list = messages.value
        list?.add(chatEntity)
        if (chatEntity.extra == 0) {
            showEmpty.value = true
        }
        messages.value = list
    }

    @JvmStatic
    fun clear() {
        messages.value?.clear()
        // Clears the old list and starts a new one with only the placeholder, then resets
        // showEmpty.
        messages.value = mutableListOf(placeholder)
        showEmpty.value = false
    }
}
