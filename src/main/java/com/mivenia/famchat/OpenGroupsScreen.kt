/*
 * Usable as any no-argument callback; calling it overwrites the current screen, and no earlier
 * screen is kept.
 */
package com.mivenia.famchat

import androidx.compose.runtime.MutableState

/**
 * Navigates to the groups list by writing [Screen.GROUPS] into the [screen] state.
 */
internal class OpenGroupsScreen(
    private val screen: MutableState<Screen>,
) : () -> Unit {
    override fun invoke() {
        screen.value = Screen.GROUPS
    }
}
