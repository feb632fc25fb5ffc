package com.mivenia.famchat

import androidx.compose.runtime.MutableState

// Return to main screen navigation
internal class ReturnToMainScreen(private val screen: MutableState<Screen>) : () -> Unit {
    /**
     * Same effect as NavigateToMain: sets the shared screen to MAIN.
     */
    override operator fun invoke() { screen.value = Screen.MAIN }
}
