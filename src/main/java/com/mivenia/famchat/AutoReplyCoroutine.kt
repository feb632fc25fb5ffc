/*
 * Appends a fixed "Mivenia FamChat" reply to the shared message list one second after being
 * invoked.
 */
package com.mivenia.famchat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// Coroutine helper for auto reply after 1 second delay
internal class AutoReplyCoroutine(
    private val messages: MutableState<List<Pair<String, String>>>
) {
    suspend operator fun invoke() {
        delay(1000)
        // Reads the list after the delay, so messages added while waiting are kept.
        messages.value = messages.value + Pair("Mivenia FamChat",
            "Thanks for reaching out! Our team will get back to you soon. ⚡")
    }
}
