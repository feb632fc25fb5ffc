/*
 * Wraps the bot server's HTTP JSON API for phone sign-in: sending and checking a one-time code,
 * registering and looking up users, and group calls. Each shown request opens an HttpURLConnection
 * under BOT_URL and sends phone numbers through normPhone first. It reads the body from the input
 * stream on a 2xx status and from the error stream otherwise, then maps the server's "success"
 * flag to a Result. The companion's currentUser is shared by every instance: register fills it and
 * signOut clears it. Shown request bodies catch each Exception into Result.failure, but sendOTP
 * and the group wrappers can still throw the timeout exception from withTimeout.
 */
package com.mivenia.famchat.auth

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.json.JSONObject

class AuthRepository {
    companion object {
        private const val TAG = "AuthRepo"
        /** The bot server; the system property famchat.botUrl replaces it (runs and tests on this machine). */
        internal val BOT_URL: String get() = System.getProperty("famchat.botUrl") ?: "https://chat-server.example/bot"
        /**
         * Caps the whole call in sendOTP and the group wrappers. The per-connection limits are
         * separate: a 15 s connect plus a 20 s read can reach 35 s, so this 30 s cap can end the
         * call first.
         */
        private const val NET_TIMEOUT_MS = 30_000L
        /**
         * Process-wide cache of the signed-in profile; verifyOTP and getUser never set it.
         */
        var currentUser: UserProfile? = null
    }

    suspend fun sendOTP(phone: String): Result<Unit> = withTimeout(NET_TIMEOUT_MS) {
        withContext(Dispatchers.IO) { requestOtp(phone) }
    }

    /**
     * sendOTP runs this on Dispatchers.IO because the connection calls block.
     */
    private fun requestOtp(phone: String): Result<Unit> = try {
        val conn = java.net.URL("$BOT_URL/api/send-otp").openConnection() as java.net.HttpURLConnection
        conn.requestMethod = "POST"
        conn.setRequestProperty("Content-Type", "application/json")
        conn.connectTimeout = 15000
        conn.readTimeout = 20000
        conn.doOutput = true
        conn.useCaches = false
        // Writing the body sends the POST; the responseCode read just after waits for the server's
        // reply.
        conn.outputStream.use { os -> os.write(JSONObject().put("phone", normPhone(phone)).toString().toByteArray(Charsets.UTF_8)) }
        val resp = if (conn.responseCode in 200..299) {
            conn.inputStream.bufferedReader().use { it.readText() }
        } else {
            // A non-2xx reply with no error body gets a made-up JSON error carrying the status, so
            // a bare 503 surfaces as the message "HTTP 503".
            conn.errorStream?.bufferedReader()?.use { it.readText() } ?: """{"error":"HTTP ${conn.responseCode}"}"""
        }
        conn.disconnect()
        val json = JSONObject(resp)
        // Only a boolean true under "success" counts; a missing key falls back to the default
        // message.
        if (json.optBoolean("success")) Result.success(Unit)
        else Result.failure(Exception(json.optString("error", "Failed to send OTP")))
    } catch (e: Exception) {
        android.util.Log.e(TAG, "Send OTP error", e)
        // Malformed JSON in the reply also lands here, so parse failures are reported as "Network
        // error" too.
        Result.failure(Exception("Network error: ${e.message ?: "unknown"}"))
    }

    /**
     * Has no withTimeout, so only the 15 s connect and 20 s read limits bound it. A wrong code
     * comes back as a failure carrying the server's error, never as success(false).
     */
    suspend fun verifyOTP(phone: String, code: String): Result<Boolean> = withContext(Dispatchers.IO) {
        try {
            val normalizedPhone = normPhone(phone)
            val endpoint = "$BOT_URL/api/verify-otp"

            val urlObj = java.net.URL(endpoint)
            val conn = urlObj.openConnection() as java.net.HttpURLConnection
            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-Type", "application/json")
            conn.connectTimeout = 15000
            conn.readTimeout = 20000
            conn.doOutput = true
            conn.useCaches = false

            val postData = JSONObject().put("phone", normalizedPhone).put("code", code).toString()
            conn.outputStream.use { os -> os.write(postData.toByteArray(Charsets.UTF_8)) }

            val responseCode = conn.responseCode
            val resp = if (responseCode in 200..299) {
                conn.inputStream.bufferedReader().use { it.readText() }
            } else {
                // Unlike requestOtp, this fallback drops the status code.
                conn.errorStream?.bufferedReader()?.use { it.readText() } ?: """{"error":"Error"}"""
            }
            conn.disconnect()

            val json = JSONObject(resp)
            if (json.optBoolean("success")) {
                Result.success(true)
            } else {
                Result.failure(Exception(json.optString("error", "Invalid code")))
            }
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Verify error", e)
            Result.failure(Exception("Network error: ${e.message ?: "unknown"}"))
        }
    }

    suspend fun register(phone: String, username: String, displayName: String): Result<UserProfile> = withContext(Dispatchers.IO) {
        try {
            val normalizedPhone = normPhone(phone)
            val endpoint = "$BOT_URL/api/register"

            val urlObj = java.net.URL(endpoint)
            val conn = urlObj.openConnection() as java.net.HttpURLConnection
            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-Type", "application/json")
            conn.connectTimeout = 15000
            conn.readTimeout = 20000
            conn.doOutput = true
            conn.useCaches = false

            val postData = JSONObject().put("phone", normalizedPhone).put("username", username)
                .put("displayName", displayName).toString()
            conn.outputStream.use { os -> os.write(postData.toByteArray(Charsets.UTF_8)) }

            val responseCode = conn.responseCode
            val resp = if (responseCode in 200..299) {
                conn.inputStream.bufferedReader().use { it.readText() }
            } else {
                conn.errorStream?.bufferedReader()?.use { it.readText() } ?: """{"error":"Error"}"""
            }
            conn.disconnect()

            val json = JSONObject(resp)
            if (json.optBoolean("success")) {
                // A success reply without a "user" object throws here and is reported by the catch
                // below as a network error.
                val u = json.getJSONObject("user")
                // Missing fields fall back to the values just sent. A flag is true only when the
                // server sends the integer 1, so a missing flag or 0 gives false.
                val profile = UserProfile(
                    phone = u.optString("phone", normalizedPhone),
                    username = u.optString("username", username),
                    displayName = u.optString("displayName", displayName),
                    about = u.optString("about", "Hey there! I am using Sample Chat"),
                    verified = u.optInt("verified", 0) == 1,
                    banned = u.optInt("banned", 0) == 1
                )
                // Caches the new profile in the shared companion field before returning it.
                currentUser = profile
                Result.success(profile)
            } else {
                Result.failure(Exception(json.optString("error", "Registration failed")))
            }
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Register error", e)
            Result.failure(Exception("Network error: ${e.message ?: "unknown"}"))
        }
    }

    /**
     * No request method or output is set, so this is a plain GET with the normalized phone in the
     * path.
     */
    suspend fun getUser(phone: String): Result<UserProfile> = withContext(Dispatchers.IO) {
        try {
            val normalizedPhone = normPhone(phone)
            val endpoint = "$BOT_URL/api/user/$normalizedPhone"

            val urlObj = java.net.URL(endpoint)
            val conn = urlObj.openConnection() as java.net.HttpURLConnection
            conn.connectTimeout = 15000
            conn.readTimeout = 20000
            conn.useCaches = false

            val responseCode = conn.responseCode
            val resp = if (responseCode in 200..299) {
                conn.inputStream.bufferedReader().use { it.readText() }
            } else { "{}" }
            conn.disconnect()

            val json = JSONObject(resp)
            if (json.optBoolean("success")) {
                val u = json.getJSONObject("user")
                // Unlike register, missing fields here become empty strings, since optString with
                // no fallback returns "".
                Result.success(UserProfile(
                    phone = u.optString("phone"),
                    username = u.optString("username"),
                    displayName = u.optString("displayName"),
                    about = u.optString("about"),
                    verified = u.optInt("verified", 0) == 1,
                    banned = u.optInt("banned", 0) == 1
                ))
            } else {
                Result.failure(Exception("Not found"))
            }
        } catch (e: Exception) {
            Result.failure(Exception("Network error: ${e.message ?: "unknown"}"))
        }
    }

    suspend fun searchUsers(query: String): Result<List<UserProfile>> = withContext(Dispatchers.IO) {
        searchUsersRemote(query)
    }

    /**
     * Clears only the local cache; nothing is sent to the server.
     */
    fun signOut() { currentUser = null }

    // Strips separators and turns local numbers into the 254-prefixed form.
    internal fun normPhone(p: String): String {
        // Removes whitespace, plus signs, hyphens and parentheses: "+254 (712) 345-678" becomes
        // "254712345678", and "0712 345 678" becomes "0712345678" before the prefix step.
        var v = p.trim().replace(Regex("[\\s+\\-()]"), "")
        // The leading 0 is swapped for the prefix, so "0712345678" gives "254712345678". A bare
        // 9-digit "712345678" gets the prefix added. Numbers that already start with 2, and any
        // other shape, are returned stripped but otherwise unchanged.
        if (v.startsWith("07")) v = "254" + v.substring(1)
        else if (v.startsWith("7") && v.length == 9) v = "254" + v
        else if (v.startsWith("01")) v = "254" + v.substring(1)
        else if (v.startsWith("1") && v.length == 9) v = "254" + v
        return v
    }

    /**
     * Only createGroup and getUserGroups switch to Dispatchers.IO here. The other three group
     * calls invoke their remote functions directly in the caller's context, under the same 30 s
     * cap.
     */
    suspend fun createGroup(name: String, description: String, creatorPhone: String, creatorName: String): Result<Group> = withTimeout(NET_TIMEOUT_MS) { withContext(Dispatchers.IO) { createGroupRequest(name, description, creatorPhone, creatorName) } }
    suspend fun joinGroup(inviteCode: String, userPhone: String, userName: String): Result<Group> = withTimeout(NET_TIMEOUT_MS) { joinGroupRemote(inviteCode, userPhone, userName) }
    suspend fun getUserGroups(userPhone: String): Result<List<Group>> = withTimeout(NET_TIMEOUT_MS) { withContext(Dispatchers.IO) { fetchUserGroups(userPhone) } }
    suspend fun getGroupByInvite(inviteCode: String): Result<Group> = withTimeout(NET_TIMEOUT_MS) { getGroupByInviteRemote(inviteCode) }
    suspend fun addGroupMember(groupId: String, phone: String, displayName: String, adminPhone: String): Result<Group> = withTimeout(NET_TIMEOUT_MS) { addGroupMemberRemote(groupId, phone, displayName, adminPhone) }
}
