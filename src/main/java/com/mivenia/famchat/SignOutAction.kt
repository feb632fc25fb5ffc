/*
 * Signs out through the repository and then resets the session's local state. This covers the
 * current user, the entered phone, code, username and display name, and the message list, and it
 * ends on the phone entry screen.
 */
package com.mivenia.famchat

import androidx.compose.runtime.MutableState

import com.mivenia.famchat.auth.AuthRepository
import com.mivenia.famchat.auth.UserProfile

class SignOutAction(
    private val authRepo: AuthRepository,
    private val currentUser: MutableState<UserProfile?>,
    private val phoneNumber: MutableState<String>,
    private val otpCode: MutableState<String>,
    private val username: MutableState<String>,
    private val displayName: MutableState<String>,
    private val messages: MutableState<List<Pair<String, String>>>,
    private val screen: MutableState<Screen>
) : () -> Unit {
    override fun invoke() {
        authRepo.signOut()
        currentUser.value = null
        phoneNumber.value = ""
        otpCode.value = ""
        username.value = ""
        displayName.value = ""
        messages.value = emptyList()
        // Set last, so the phone screen opens with the fields already empty.
        screen.value = Screen.PHONE
    }
}
