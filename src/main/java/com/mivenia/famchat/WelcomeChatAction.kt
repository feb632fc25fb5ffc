/*
 * Opens the chat with the app's official account and seeds it with a single welcome message that
 * greets the current user.
 */
package com.mivenia.famchat

import androidx.compose.runtime.MutableState

import com.mivenia.famchat.auth.UserProfile

class WelcomeChatAction(
    private val chatUser: MutableState<UserProfile?>,
    private val currentUser: MutableState<UserProfile?>,
    private val messages: MutableState<List<Pair<String, String>>>,
    private val screen: MutableState<Screen>
) : () -> Unit {
    override fun invoke() {
        chatUser.value = miveniaOfficial
        // Each message is a sender and text pair. With no current user, the greeting falls back to
        // the name User.
        messages.value = listOf(Pair("Mivenia FamChat", "Welcome to Mivenia FamChat, ${currentUser.value?.displayName ?: "User"}! 🎉\n\nYou're now part of the family. Search for users to start chatting.\n\n⚡ Mivenia New Ke"))
        screen.value = Screen.CHAT
    }
}
