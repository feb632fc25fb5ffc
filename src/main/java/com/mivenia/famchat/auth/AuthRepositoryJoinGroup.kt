/*
 * Sends a request to join a group to the bot server's API and turns the reply into a
 * `Result<Group>`. `joinGroupRemote` runs on the IO dispatcher and POSTs a JSON body with the
 * normalized invite code, the phone number and the name. It reads the success stream or the error
 * stream, then maps the reply's group object and member array into `Group` and `GroupMember`. Any
 * exception is logged and wrapped as a network-error failure.
 */
package com.mivenia.famchat.auth

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

/**
 * The getter reads `BOT_URL` again on every access, so the base address is not fixed when the file
 * loads.
 */
private val GROUP_API get() = "${AuthRepository.BOT_URL}/api"

internal suspend fun AuthRepository.joinGroupRemote(
    inviteCode: String, userPhone: String, userName: String
): Result<Group> = withContext(Dispatchers.IO) {
    try {
        val conn = URL("$GROUP_API/groups/join").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.setRequestProperty("Content-Type", "application/json")
        conn.connectTimeout = 15000; conn.readTimeout = 15000
        conn.doOutput = true; conn.useCaches = false
        val body = JSONObject().apply {
            // Trimming and upper-casing with `Locale.ROOT` turns " ab12cd " into "AB12CD" on every
            // device, whatever the user's locale.
            put("inviteCode", inviteCode.trim().uppercase(Locale.ROOT))
            put("userPhone", normPhone(userPhone))
            put("userName", userName)
        }.toString()
        conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
        val resp = if (conn.responseCode in 200..299) {
            conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        } else {
            // When there is no error stream, a JSON error object is built here so that parsing
            // still ends in a failure, with a message such as "HTTP 404".
            conn.errorStream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }
                ?: """{"error":"HTTP ${conn.responseCode}"}"""
        }
        conn.disconnect()
        val json = JSONObject(resp)
        // `optBoolean` reads a missing flag as false, so any reply without "success": true becomes
        // a failure carrying the server's "error" text or the default message.
        if (json.optBoolean("success")) {
            val g = json.getJSONObject("group")
            val members = mutableListOf<GroupMember>()
            g.optJSONArray("members")?.let { arr ->
                for (i in 0 until arr.length()) {
                    val m = arr.getJSONObject(i)
                    members.add(GroupMember(m.optString("phone"), m.optString("displayName"), m.optBoolean("isAdmin")))
                }
            }
            Result.success(Group(g.optString("id"), g.optString("name"), g.optString("description"),
                g.optString("inviteCode"), g.optString("createdBy"), members))
        } else Result.failure(Exception(json.optString("error", "Failed to join group")))
    } catch (e: Exception) {
        // Malformed JSON, or a success reply with no "group" object, throws here too and is
        // reported as a "Network error".
        Log.e("AuthRepo", "Join group error", e)
        Result.failure(Exception("Network error: ${e.message ?: "unknown"}"))
    }
}
