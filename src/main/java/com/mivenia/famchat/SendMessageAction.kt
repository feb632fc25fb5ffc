/*
 * Sends a chat message: takes the typed text, clears the input, appends the text under the current
 * user's display name or "Me", and may schedule the canned auto-reply.
 */
package com.mivenia.famchat

import androidx.compose.runtime.MutableState
import com.mivenia.famchat.auth.UserProfile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Send message logic with auto-reply scheduling
internal class SendMessageAction(
    private val scope: CoroutineScope,
    private val inputText: MutableState<String>,
    private val messages: MutableState<List<Pair<String, String>>>,
    private val currentUser: MutableState<UserProfile?>,
    private val chatUser: MutableState<UserProfile?>
) : () -> Unit {
    override operator fun invoke() {
        // Blank or whitespace-only input does nothing at all.
        if (inputText.value.isNotBlank()) {
            val text = inputText.value; inputText.value = ""
            messages.value = messages.value + Pair(currentUser.value?.displayName ?: "Me", text)
            // The auto-reply is scheduled only when there is no chat partner or the partner's
            // username is "mivenia_famchat".
            if (chatUser.value?.username == "mivenia_famchat" || chatUser.value == null)
                scope.launch { AutoReplyCoroutine(messages).invoke() }
        }
    }
}
