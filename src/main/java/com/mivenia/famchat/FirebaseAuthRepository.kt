/*
 * Calls AuthRepository and folds each Kotlin Result into an AuthResult, or into a plain list for
 * lookups. Verification also stores the found profile in AuthRepository.currentUser, which the
 * group calls later read for the phone and name, so sign-in has to come first.
 */
package com.mivenia.famchat

import com.mivenia.famchat.auth.AuthRepository
import com.mivenia.famchat.auth.Group
import com.mivenia.famchat.auth.UserProfile

/** Hands each call of FamChatAppContent on to AuthRepository and turns its Result into an AuthResult. */
class FirebaseAuthRepository(private val repo: AuthRepository = AuthRepository()) {
    /**
     * Success carries the given user, not the Result's value; a failure without a message becomes
     * "Error".
     */
    private fun <T> Result<T>.toAuthResult(user: UserProfile? = null, isNewUser: Boolean = false): AuthResult =
        fold({ AuthResult.Success(user, isNewUser) }, { AuthResult.Error(it.message ?: "Error") })

    // The group calls take a username; the bot server knows the signed-in user by phone.
    private fun phoneOf(username: String) = AuthRepository.currentUser?.phone ?: username
    private fun nameOf(username: String) = AuthRepository.currentUser?.displayName ?: username

    suspend fun sendOTP(phone: String) = repo.sendOTP(phone).toAuthResult()

    suspend fun verifyOTP(phone: String, code: String): AuthResult {
        val verified = repo.verifyOTP(phone, code)
        // The profile is looked up only after the code is accepted; a null profile sets isNewUser.
        val user = if (verified.isSuccess) repo.getUser(phone).getOrNull() else null
        user?.let { AuthRepository.currentUser = it }
        return verified.toAuthResult(user, isNewUser = user == null)
    }

    suspend fun createProfile(phone: String, username: String, displayName: String): AuthResult {
        val result = repo.register(phone, username, displayName)
        // The profile returned by register becomes the success user.
        return result.toAuthResult(result.getOrNull(), isNewUser = true)
    }

    fun logout() = repo.signOut()

    /**
     * Any failure returns an empty list, the same as having no groups.
     */
    suspend fun getUserGroups(username: String): List<Group> =
        repo.getUserGroups(phoneOf(username)).getOrDefault(emptyList())

    suspend fun searchUsers(query: String): List<UserProfile> = repo.searchUsers(query).getOrDefault(emptyList())

    suspend fun createGroup(username: String, name: String, description: String) =
        repo.createGroup(name, description, phoneOf(username), nameOf(username)).toAuthResult(AuthRepository.currentUser)

    suspend fun joinGroup(username: String, inviteCode: String) =
        repo.joinGroup(inviteCode, phoneOf(username), nameOf(username)).toAuthResult(AuthRepository.currentUser)
}
