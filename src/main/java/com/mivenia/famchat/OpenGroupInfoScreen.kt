/*
 * A no-argument function object whose calls replace the shared screen value; repeated calls leave
 * it at GROUP_INFO.
 */
package com.mivenia.famchat

import androidx.compose.runtime.MutableState

/**
 * Navigates to the group info screen by writing [Screen.GROUP_INFO] into
 * the [screen] state.
 */
internal class OpenGroupInfoScreen(
    private val screen: MutableState<Screen>,
) : () -> Unit {
    override fun invoke() {
        screen.value = Screen.GROUP_INFO
    }
}
