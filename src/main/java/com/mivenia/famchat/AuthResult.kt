/*
 * Outcome of an auth step: success with an optional profile and new-user flag, or error text.
 */
package com.mivenia.famchat

import com.mivenia.famchat.auth.UserProfile

sealed class AuthResult {
    data class Success(val user: UserProfile? = null, val isNewUser: Boolean = false) : AuthResult()
    data class Error(val message: String) : AuthResult()
}
