/*
 * Switches the shared screen state to the main screen when invoked.
 */
package com.mivenia.famchat

import androidx.compose.runtime.MutableState

// Simple screen navigation helper
internal class NavigateToMain(private val screen: MutableState<Screen>) : () -> Unit {
    override operator fun invoke() { screen.value = Screen.MAIN }
}
