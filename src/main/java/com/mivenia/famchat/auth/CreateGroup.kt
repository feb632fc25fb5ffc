/*
 * Sends a new group's name, description and creator details as JSON in a POST to the bot server,
 * on the IO dispatcher, and turns the reply into a Group. On a 2xx reply the body comes from the
 * input stream, and otherwise from the error stream, so a server error message can still reach the
 * caller. A reply with "success" true gives a Group with its members. Any other reply gives a
 * failure, and so does any exception, including an unparsable body.
 */
package com.mivenia.famchat.auth

import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun AuthRepository.createGroup(
    name: String,
    description: String,
    creatorPhone: String,
    creatorName: String
): Result<Group> = withContext(Dispatchers.IO) {
    try {
        val urlString = "${AuthRepository.BOT_URL}/api/groups/create"
        val url = URL(urlString)
        val conn = url.openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
        conn.connectTimeout = 15000
        conn.readTimeout = 15000
        // This must be set before outputStream is read, so that the connection sends a request
        // body.
        conn.doOutput = true

        val body = JSONObject().apply {
            put("name", name)
            put("description", description)
            put("creatorPhone", creatorPhone)
            put("creatorName", creatorName)
        }

        val os = conn.outputStream
        os.write(body.toString().toByteArray(Charsets.UTF_8))
        os.flush()
        // Closing finishes the body before responseCode sends the request and waits for the reply.
        os.close()

        val responseCode = conn.responseCode
        val resp = if (responseCode in 200..299) {
            conn.inputStream.bufferedReader().use { it.readText() }
        } else {
            // With no error stream, resp is empty and JSONObject("") throws, which ends in the
            // catch.
            conn.errorStream?.bufferedReader()?.use { it.readText() } ?: ""
        }
        conn.disconnect()

        val json = JSONObject(resp)
        if (json.optBoolean("success")) {
            val group = json.getJSONObject("group")
            val members = mutableListOf<GroupMember>()
            // A missing "members" array leaves the member list empty instead of failing.
            val mArr = group.optJSONArray("members")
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
                id = group.optString("id"),
                name = group.optString("name"),
                description = group.optString("description"),
                inviteCode = group.optString("inviteCode"),
                createdBy = group.optString("createdBy"),
                members = members
            ))
        } else {
            // Falls back to "Failed to create group" when the reply has no "error" field.
            Result.failure(Exception(json.optString("error", "Failed to create group")))
        }
    } catch (e: Exception) {
        Log.e("AuthRepo", "Create group error", e)
        // Parse errors also end here, so they are reported as network errors too.
        Result.failure(Exception("Network error: ${e.message}"))
    }
}
