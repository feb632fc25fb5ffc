/*
 * Opens a group chat: records the chosen group, switches to the group chat screen at once, then
 * loads that group's messages in the given scope.
 */
package com.mivenia.famchat

import androidx.compose.runtime.MutableState
import com.mivenia.famchat.auth.Group
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Open group chat logic — fetches messages from bot
internal class OpenGroupAction(
    private val scope: CoroutineScope,
    private val activeGroup: MutableState<Group?>,
    private val screen: MutableState<Screen>,
    private val groupMessages: MutableState<List<Triple<String, String, String>>>
) : (Group) -> Unit {
    override operator fun invoke(g: Group) { activeGroup.value = g; screen.value = Screen.GROUP_CHAT
        // The previous group's messages stay visible until this fetch replaces them.
        scope.launch { FetchGroupMessagesCoroutine(g, groupMessages).invoke() } }
}
