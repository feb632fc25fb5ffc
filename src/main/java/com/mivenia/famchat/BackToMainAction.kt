/*
 * Function object that switches the shared screen state to Screen.MAIN.
 */
package com.mivenia.famchat

import androidx.compose.runtime.MutableState

class BackToMainAction(
    private val screen: MutableState<Screen>
) : () -> Unit {
    override fun invoke() {
        screen.value = Screen.MAIN
    }
}
