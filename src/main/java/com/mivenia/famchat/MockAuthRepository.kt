/*
 * Synchronous counterpart of FirebaseAuthRepository's calls. Codes and users are keyed by phone,
 * while the group calls find the user by username, and everything is lost with the instance.
 */
package com.mivenia.famchat

import android.util.Log
import com.mivenia.famchat.auth.Group
import com.mivenia.famchat.auth.GroupMember
import com.mivenia.famchat.auth.UserProfile

/** Keeps codes, users and groups in memory, for FamChatAppContent without a server. */
class MockAuthRepository {
    private val codes = mutableMapOf<String, String>()
    private val users = mutableMapOf<String, UserProfile>()
    private val groups = mutableListOf<Group>()

    fun sendOTP(phone: String): AuthResult {
        // Codes are six digits from 100000 to 999999, so none has a leading zero; a new request
        // replaces the old code.
        codes[phone] = (100000..999999).random().toString()
        // The code is written to the debug log under the MockAuth tag, which is where it can be
        // read.
        Log.d("MockAuth", "OTP for $phone: ${codes[phone]}")
        return AuthResult.Success()
    }

    /**
     * A phone that never requested a code has no entry and never matches.
     */
    fun verifyOTP(phone: String, code: String): AuthResult =
        if (codes[phone] == code) AuthResult.Success(users[phone], isNewUser = phone !in users)
        else AuthResult.Error("Invalid code")

    fun createProfile(phone: String, username: String, displayName: String): AuthResult {
        // Usernames clash regardless of case, but a phone may re-register its own name, which
        // overwrites its profile.
        if (users.values.any { it.username.equals(username, true) && it.phone != phone }) return AuthResult.Error("Username already taken")
        val user = UserProfile(phone, username, displayName)
        users[phone] = user
        return AuthResult.Success(user, isNewUser = true)
    }

    fun logout() = codes.clear()

    private fun user(username: String) = users.values.firstOrNull { it.username == username }

    fun getUserGroups(username: String): List<Group> = groups.filter { g -> g.members.any { it.phone == user(username)?.phone } }

    fun searchUsers(query: String): List<UserProfile> = if (query.isBlank()) emptyList() else
        users.values.filter { it.username.contains(query, true) || it.displayName.contains(query, true) }

    fun createGroup(username: String, name: String, description: String): AuthResult {
        val u = user(username) ?: return AuthResult.Error("Not signed in")
        val code = (1..6).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".random() }.joinToString("")
        // Ids count up from the list size, so the third group is g3; the creator is the only
        // member and its admin.
        groups += Group("g${groups.size + 1}", name, description, code, u.phone, listOf(GroupMember(u.phone, u.displayName, true)))
        return AuthResult.Success(u)
    }

    fun joinGroup(username: String, inviteCode: String): AuthResult {
        val u = user(username) ?: return AuthResult.Error("Not signed in")
        // Invite codes match after trimming and ignoring case; joining twice adds no second
        // member.
        val i = groups.indexOfFirst { it.inviteCode.equals(inviteCode.trim(), true) }
        if (i < 0) return AuthResult.Error("Invalid invite code")
        if (groups[i].members.none { it.phone == u.phone }) groups[i] = groups[i].copy(members = groups[i].members + GroupMember(u.phone, u.displayName, false))
        return AuthResult.Success(u)
    }
}
