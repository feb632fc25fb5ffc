/*
 * Asks the server to create a group and parses the JSON reply into a Group, returning a Result
 * rather than throwing. The creator's phone is passed through normPhone and sent with the group
 * name, description and creator name. A reply counts as success only when its success flag is true
 * and it holds a group object. The members array, if present, is rebuilt entry by entry into
 * GroupMember values.
 */
package com.mivenia.famchat.auth

import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

internal fun AuthRepository.createGroupRequest(
    name: String,
    description: String,
    creatorPhone: String,
    creatorName: String
): Result<Group> {
    return try {
        val url = URL("${AuthRepository.BOT_URL}/api/groups/create")
        val conn = url.openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.setRequestProperty("Content-Type", "application/json")
        conn.connectTimeout = 15000
        conn.readTimeout = 15000
        conn.doOutput = true
        conn.useCaches = false

        val body = JSONObject().apply {
            put("name", name)
            put("description", description)
            put("creatorPhone", normPhone(creatorPhone))
            put("creatorName", creatorName)
        }

        conn.outputStream.use { os -> os.write(body.toString().toByteArray(Charsets.UTF_8)) }

        // Without an error body, a JSON error carrying the HTTP status is used instead
        val resp = if (conn.responseCode in 200..299) {
            conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        } else {
            conn.errorStream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: """{"error":"HTTP ${conn.responseCode}"}"""
        }
        conn.disconnect()

        val json = JSONObject(resp)
        // When the flag is false or absent, the server's error text is used, and "Failed to create
        // group" is used if the reply has none.
        if (!json.optBoolean("success")) return Result.failure(Exception(json.optString("error", "Failed to create group")))

        // getJSONObject throws when group is absent, so such a reply lands in the catch and is
        // reported as a network error.
        val g = json.getJSONObject("group")
        val membersArr = g.optJSONArray("members")
        val memberList = mutableListOf<GroupMember>()
        if (membersArr != null) {
            for (i in 0 until membersArr.length()) {
                val m = membersArr.getJSONObject(i)
                memberList.add(GroupMember(
                    phone = m.optString("phone"),
                    displayName = m.optString("displayName"),
                    isAdmin = m.optBoolean("isAdmin")
                ))
            }
        }

        Result.success(Group(
            id = g.optString("id"),
            name = g.optString("name"),
            description = g.optString("description"),
            inviteCode = g.optString("inviteCode"),
            createdBy = g.optString("createdBy"),
            members = memberList
        ))
    } catch (e: Exception) {
        // Timeouts, connection failures and unparsable replies all end here and share one message
        // format.
        Log.e("AuthRepo", "Create group error", e)
        Result.failure(Exception("Network error: ${e.message ?: "unknown"}"))
    }
}
