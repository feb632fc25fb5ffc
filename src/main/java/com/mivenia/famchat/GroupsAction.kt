/*
 * Loads the current user's groups in the background and shows the groups screen. The repository
 * call runs in a coroutine on the given scope, and the screen change happens in the same call.
 */
package com.mivenia.famchat

import android.util.Log

import androidx.compose.runtime.MutableState

import com.mivenia.famchat.auth.AuthRepository
import com.mivenia.famchat.auth.Group
import com.mivenia.famchat.auth.UserProfile

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class GroupsAction(
    private val scope: CoroutineScope,
    private val authRepo: AuthRepository,
    private val currentUser: MutableState<UserProfile?>,
    private val userGroups: MutableState<List<Group>>,
    private val screen: MutableState<Screen>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            try {
                val phone = currentUser.value?.phone ?: ""
                // A failed result or a thrown exception (only logged) leaves the list unchanged.
                authRepo.getUserGroups(phone).onSuccess { userGroups.value = it }
            } catch (e: Exception) { Log.e("FamChat", "getUserGroups crash", e) }
        }
        // launch does not wait for the load, so the screen can switch before userGroups is
        // updated. The groups screen may first show the old list and then refresh when the result
        // arrives.
        screen.value = Screen.GROUPS
    }
}
