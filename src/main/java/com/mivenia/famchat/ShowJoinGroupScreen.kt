/*
 * Switches the shared screen state to the join-group screen when invoked.
 */
package com.mivenia.famchat

import androidx.compose.runtime.MutableState

// Join group screen navigation
internal class ShowJoinGroupScreen(private val screen: MutableState<Screen>) : () -> Unit {
    override operator fun invoke() { screen.value = Screen.JOIN_GROUP }
}
