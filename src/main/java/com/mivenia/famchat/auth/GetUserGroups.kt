package com.mivenia.famchat.auth

import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * A failed request, a non-2xx reply or a malformed reply returns failure, so callers can tell it
 * from a user with no groups.
 */
internal suspend fun AuthRepository.fetchUserGroups(userPhone: String): Result<List<Group>> = withContext(Dispatchers.IO) {
    try {
        val urlString = "${AuthRepository.BOT_URL}/api/groups/user/${normPhone(userPhone)}"
        val url = URL(urlString)
        val conn = url.openConnection() as HttpURLConnection
        conn.connectTimeout = 15000
        conn.readTimeout = 15000
        conn.useCaches = false

        // "[]" is not a JSON object, so a non-2xx reply ends in the failure below
        val resp = if (conn.responseCode in 200..299) {
            conn.inputStream.bufferedReader().use { it.readText() }
        } else "[]"
        conn.disconnect()

        val json = JSONObject(resp)
        // A reply without a "groups" array is treated as zero groups.
        val arr = json.optJSONArray("groups") ?: JSONArray()
        val groups = mutableListOf<Group>()
        for (i in 0 until arr.length()) {
            // One entry that is not an object throws and fails the whole list, not just that
            // entry.
            val g = arr.getJSONObject(i)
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
            groups.add(Group(
                id = g.optString("id"),
                name = g.optString("name"),
                description = g.optString("description"),
                inviteCode = g.optString("inviteCode"),
                createdBy = g.optString("createdBy"),
                members = members
            ))
        }
        Result.success(groups)
    } catch (e: Exception) {
        Log.e("AuthRepo", "Get groups error", e)
        Result.failure(e)
    }
}
