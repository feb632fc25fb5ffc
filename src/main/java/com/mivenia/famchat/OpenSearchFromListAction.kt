/*
 * Has the same effect as OpenSearchAction: it sets the shared screen state to Screen.SEARCH.
 */
package com.mivenia.famchat

import androidx.compose.runtime.MutableState

class OpenSearchFromListAction(
    private val screen: MutableState<Screen>
) : () -> Unit {
    override fun invoke() {
        screen.value = Screen.SEARCH
    }
}
