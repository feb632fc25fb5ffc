/*
 * Passed as a text field's change callback; each call replaces the whole stored text, which
 * SendGroupMessageOnClick later reads and clears.
 */
package com.mivenia.famchat

import androidx.compose.runtime.MutableState

/**
 * onValueChange for the group-chat message input: stores the new text in
 * the [groupInputText] state.
 */
internal class SetGroupInputText(
    private val groupInputText: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        groupInputText.value = text
    }
}
