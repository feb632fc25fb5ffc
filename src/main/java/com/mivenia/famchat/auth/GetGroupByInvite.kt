/*
 * Looks up a group by invite code with a GET to the bot server, on the IO dispatcher, and returns
 * it as a Group. The code is trimmed and upper-cased first, so " abc12 " and "ABC12" request the
 * same path. Only a 2xx body is parsed. A reply with "success" true builds the Group and its
 * members. Any other reply fails with the server's error text or "Group not found", and any
 * exception fails as a network error.
 */
package com.mivenia.famchat.auth

import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun AuthRepository.getGroupByInviteRemote(inviteCode: String): Result<Group> = withContext(Dispatchers.IO) {
    try {
        // Encoding keeps characters such as '/' or '?' in the code from changing the request path.
        val code = URLEncoder.encode(inviteCode.trim().uppercase(), "UTF-8")
        val urlString = "${AuthRepository.BOT_URL}/api/groups/invite/$code"
        val url = URL(urlString)
        val conn = url.openConnection() as HttpURLConnection
        conn.connectTimeout = 15000
        conn.readTimeout = 15000
        // Turns off cached replies, so each lookup reaches the server.
        conn.useCaches = false

        // A non-2xx reply leaves an empty body, which fails to parse below
        val responseCode = conn.responseCode
        val resp = if (responseCode in 200..299) {
            conn.inputStream.bufferedReader().use { it.readText() }
        } else {
            ""
        }
        conn.disconnect()

        val json = JSONObject(resp)
        if (json.optBoolean("success")) {
            // Throws if "group" is absent even though "success" is true, and the catch reports it.
            val g = json.getJSONObject("group")
            val members = mutableListOf<GroupMember>()
            val mArr = g.optJSONArray("members")
            if (mArr != null) {
                for (j in 0 until mArr.length()) {
                    val m = mArr.getJSONObject(j)
                    members.add(GroupMember(
                        m.optString("phone"),
                        m.optString("displayName"),
                        m.optBoolean("isAdmin")
                    ))
                }
            }
            Result.success(Group(
                id = g.optString("id"),
                name = g.optString("name"),
                description = g.optString("description"),
                inviteCode = g.optString("inviteCode"),
                createdBy = g.optString("createdBy"),
                members = members
            ))
        } else {
            Result.failure(Exception(json.optString("error", "Group not found")))
        }
    } catch (e: Exception) {
        Log.e("AuthRepo", "Get group by invite error", e)
        // A null exception message is shown as "unknown" rather than "null".
        Result.failure(Exception("Network error: ${e.message ?: "unknown"}"))
    }
}
