package com.mivenia.famchat

import androidx.compose.runtime.MutableState

/**
 * Switches the shared screen state to the phone screen on each call.
 */
class ShowPhoneScreenAction(
    private val screenState: MutableState<Screen>
) : () -> Unit {
    override fun invoke() { screenState.value = Screen.PHONE }
}
