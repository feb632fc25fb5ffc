/*
 * Downloads a group's messages from the bot server and replaces the shared group message list with
 * them as (fromPhone, fromName, text) triples. Any exception is only logged and leaves the list
 * unchanged.
 */
package com.mivenia.famchat

import android.util.Log
import androidx.compose.runtime.MutableState
import com.mivenia.famchat.auth.Group

// Coroutine helper to fetch group messages from bot server
internal class FetchGroupMessagesCoroutine(
    private val group: Group,
    private val groupMessages: MutableState<List<Triple<String, String, String>>>
) {
    suspend operator fun invoke() {
        try {
            val url = java.net.URL("${com.mivenia.famchat.auth.AuthRepository.BOT_URL}/api/groups/${group.id}/messages")
            val conn = url.openConnection() as java.net.HttpURLConnection
            conn.connectTimeout = 15000; conn.readTimeout = 15000
            // A non-2xx status is treated as an empty JSON object, so the list ends up empty
            // rather than keeping old messages.
            val resp = if (conn.responseCode in 200..299) conn.inputStream.bufferedReader().use { it.readText() } else "{}"; conn.disconnect()
            // A response without a "messages" array also yields an empty list.
            val arr = org.json.JSONObject(resp).optJSONArray("messages") ?: org.json.JSONArray()
            groupMessages.value = (0 until arr.length()).map { i -> val m = arr.getJSONObject(i); Triple(m.optString("fromPhone"), m.optString("fromName"), m.optString("text")) }
        } catch (e: Exception) { Log.e("FamChat", "fetch group msgs crash", e) }
    }
}
