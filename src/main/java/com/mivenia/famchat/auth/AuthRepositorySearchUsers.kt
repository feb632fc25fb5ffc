/*
 * Searches users through the bot server's search endpoint and maps the reply's "users" array into
 * `UserProfile` objects. The query is URL-encoded, the GET runs on the IO dispatcher, and the
 * numeric verified and banned fields become booleans.
 */
package com.mivenia.famchat.auth

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * A failed request, a non-2xx reply or a malformed reply returns failure.
 */
internal suspend fun searchUsersRemote(query: String): Result<List<UserProfile>> {
    return withContext(Dispatchers.IO) {
        try {
            // Encoding turns "Ann Lee" into "Ann+Lee", so spaces or '&' in the query cannot split
            // the parameter.
            val encoded = URLEncoder.encode(query, "UTF-8")
            val url = URL("${AuthRepository.BOT_URL}/api/search?q=$encoded")
            val conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = 15000; conn.readTimeout = 20000; conn.useCaches = false
            // "[]" is not a JSON object, so a non-2xx response never reaches the parsing loop and
            // ends in the failure below.
            val resp = if (conn.responseCode in 200..299) {
                conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            } else "[]"
            conn.disconnect()
            val json = JSONObject(resp)
            // A 2xx object without a "users" key gives an empty list rather than a failure.
            val arr = json.optJSONArray("users") ?: JSONArray()
            val users = mutableListOf<UserProfile>()
            for (i in 0 until arr.length()) {
                val u = arr.getJSONObject(i)
                users.add(UserProfile(
                    phone = u.optString("phone"),
                    username = u.optString("username"),
                    displayName = u.optString("displayName"),
                    about = u.optString("about"),
                    verified = u.optInt("verified", 0) == 1,
                    banned = u.optInt("banned", 0) == 1
                ))
            }
            Result.success(users)
        } catch (e: Exception) {
            // The exception is returned unchanged and is not logged.
            Result.failure(e)
        }
    }
}
