/*
 * Function object that switches the shared screen state to Screen.SEARCH.
 */
package com.mivenia.famchat

import androidx.compose.runtime.MutableState

class OpenSearchAction(
    private val screen: MutableState<Screen>
) : () -> Unit {
    override fun invoke() {
        screen.value = Screen.SEARCH
    }
}
