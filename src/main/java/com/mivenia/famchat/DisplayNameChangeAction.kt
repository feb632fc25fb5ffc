/*
 * Stores each edited display name and clears the error, so typing hides the previous validation
 * message.
 */
package com.mivenia.famchat

import androidx.compose.runtime.MutableState

class DisplayNameChangeAction(
    private val displayNameState: MutableState<String>,
    private val errorState: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(it: String) { displayNameState.value = it; errorState.value = null }
}
