/*
 * Stores each edited username and clears the error, so typing hides the previous validation
 * message.
 */
package com.mivenia.famchat

import androidx.compose.runtime.MutableState

class UsernameChangeAction(
    private val usernameState: MutableState<String>,
    private val errorState: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(it: String) { usernameState.value = it; errorState.value = null }
}
