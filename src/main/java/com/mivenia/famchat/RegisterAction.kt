/*
 * Registers a user from the phone, username and display-name states, running the repository call
 * in a coroutine and writing the result into shared Compose states. Validation, loading and error
 * are set before the launch. The coroutine then stores the profile, seeds a welcome message and
 * switches to the main screen, or sets an error message.
 */
package com.mivenia.famchat

import android.util.Log
import androidx.compose.runtime.MutableState
import com.mivenia.famchat.auth.AuthRepository
import com.mivenia.famchat.auth.UserProfile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class RegisterAction(
    private val scope: CoroutineScope,
    private val usernameState: MutableState<String>,
    private val displayNameState: MutableState<String>,
    private val loadingState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val authRepo: AuthRepository,
    private val phoneNumberState: MutableState<String>,
    private val currentUserState: MutableState<UserProfile?>,
    private val messagesState: MutableState<List<Pair<String, String>>>,
    private val screenState: MutableState<Screen>
) : () -> Unit {
    override fun invoke() {
        // Input made only of spaces counts as empty, so nothing is launched.
        if (usernameState.value.isBlank() || displayNameState.value.isBlank()) { errorState.value = "Fill in both fields"; return }
        loadingState.value = true; errorState.value = null
        scope.launch {
            try {
                val result = authRepo.register(phoneNumberState.value, usernameState.value, displayNameState.value)
                // Loading is cleared before the branch so both success and failure results stop
                // it; the catch clears it for exceptions.
                loadingState.value = false
                if (result.isSuccess) {
                    currentUserState.value = result.getOrNull()
                    // Seed the chat list with a welcome message from the app itself
                    messagesState.value = listOf(Pair("Acme FamChat",
                        "Welcome to Acme FamChat, ${displayNameState.value}! 🎉\n\nYou're now part of the family. Start chatting by searching for users.\n\nIf you need help, just message us here.\n\n⚡ Powered by Acme Labs"))
                    screenState.value = Screen.MAIN
                } else errorState.value = result.exceptionOrNull()?.message ?: "Registration failed"
            } catch (e: Exception) { Log.e("FamChat", "register crash", e); loadingState.value = false; errorState.value = "Network error: ${e.message ?: "unknown"}" }
        }
    }
}
