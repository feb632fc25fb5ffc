/*
 * Switches the shared screen state to the create-group screen when invoked.
 */
package com.mivenia.famchat

import androidx.compose.runtime.MutableState

// Create group screen navigation
internal class ShowCreateGroupScreen(private val screen: MutableState<Screen>) : () -> Unit {
    override operator fun invoke() { screen.value = Screen.CREATE_GROUP }
}
