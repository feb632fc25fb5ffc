/*
 * Copies each change of the typed text into the shared input state.
 */
package com.mivenia.famchat

import androidx.compose.runtime.MutableState

class InputTextChangeHandler(
    private val inputText: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        inputText.value = it
    }
}
