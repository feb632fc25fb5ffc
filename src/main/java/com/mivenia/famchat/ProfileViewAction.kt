/*
 * Shows another user's profile by recording the chosen user as the viewed one and then switching
 * to the profile view screen.
 */
package com.mivenia.famchat

import androidx.compose.runtime.MutableState

import com.mivenia.famchat.auth.UserProfile

class ProfileViewAction(
    private val viewedUser: MutableState<UserProfile?>,
    private val screen: MutableState<Screen>
) : (UserProfile) -> Unit {
    override fun invoke(u: UserProfile) {
        viewedUser.value = u
        screen.value = Screen.PROFILE_VIEW
    }
}
