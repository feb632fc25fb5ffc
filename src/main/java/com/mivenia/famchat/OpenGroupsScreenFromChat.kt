/*
 * Same effect as OpenGroupsScreen: invoking it sets the shared screen state to GROUPS whatever its
 * prior value.
 */
package com.mivenia.famchat

import androidx.compose.runtime.MutableState

/**
 * Back handler that returns to the groups list.
 */
internal class OpenGroupsScreenFromChat(
    private val screen: MutableState<Screen>,
) : () -> Unit {
    override fun invoke() {
        screen.value = Screen.GROUPS
    }
}
