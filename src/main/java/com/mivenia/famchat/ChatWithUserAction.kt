/*
 * Opens a chat with the given user by setting the chat partner, clearing the previous
 * conversation's messages, then switching to the chat screen.
 */
package com.mivenia.famchat

import androidx.compose.runtime.MutableState

import com.mivenia.famchat.auth.UserProfile

class ChatWithUserAction(
    private val u: UserProfile,
    private val chatUser: MutableState<UserProfile?>,
    private val messages: MutableState<List<Pair<String, String>>>,
    private val screen: MutableState<Screen>
) : () -> Unit {
    override fun invoke() {
        chatUser.value = u
        messages.value = emptyList()
        screen.value = Screen.CHAT
    }
}
