/*
 * Invoked as a no-argument callback, it overwrites the shared screen state, and anything reading
 * that state recomposes.
 */
package com.mivenia.famchat

import androidx.compose.runtime.MutableState

/**
 * Handler that opens the group chat (switches to the GROUP_CHAT screen).
 */
internal class OpenGroupChatScreen(
    private val screen: MutableState<Screen>,
) : () -> Unit {
    override fun invoke() {
        screen.value = Screen.GROUP_CHAT
    }
}
