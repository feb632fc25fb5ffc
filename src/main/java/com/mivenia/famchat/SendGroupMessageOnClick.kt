/*
 * Sends a group chat message optimistically: the text appears in the local list at once and is
 * posted in the background. The local Triple holds phone, display name and text in that order, the
 * same values the JSON body carries as fromPhone, fromName and text. Network failures are only
 * logged, so the locally added message stays in the list whether or not the server got it.
 */
package com.mivenia.famchat

import android.util.Log
import androidx.compose.runtime.MutableState
import com.mivenia.famchat.auth.AuthRepository
import com.mivenia.famchat.auth.Group
import com.mivenia.famchat.auth.UserProfile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * onClick handler for the group-chat send button.
 *
 *   • guard against blank input
 *   • snapshot/clear input, append local message
 *   • launch a coroutine to POST to the bot's group messages endpoint
 */
internal class SendGroupMessageOnClick(
    private val scope: CoroutineScope,
    private val groupInputText: MutableState<String>,
    private val groupMessages: MutableState<List<Triple<String, String, String>>>,
    private val currentUser: MutableState<UserProfile?>,
    private val group: Group,
) : () -> Unit {
    override fun invoke() {
        if (groupInputText.value.isNotBlank()) {
            val text = groupInputText.value
            // Clearing before the launch frees the field for the next message; text keeps the
            // snapshot that gets sent.
            groupInputText.value = ""
            // Assigning a new list, not mutating the old one, lets the state see a change. With no
            // user, the entry has an empty phone and "Me".
            groupMessages.value = groupMessages.value + Triple(
                currentUser.value?.phone ?: "",
                currentUser.value?.displayName ?: "Me",
                text,
            )
            scope.launch {
                try {
                    val url = URL("${AuthRepository.BOT_URL}/api/groups/${group.id}/messages")
                    val conn = url.openConnection() as HttpURLConnection
                    conn.requestMethod = "POST"
                    conn.setRequestProperty("Content-Type", "application/json")
                    conn.connectTimeout = 15000
                    conn.readTimeout = 15000
                    conn.doOutput = true
                    val json = JSONObject()
                    json.put("fromPhone", currentUser.value?.phone ?: "")
                    json.put("fromName", currentUser.value?.displayName ?: "Me")
                    json.put("text", text)
                    // Writes the JSON as UTF-8 bytes; use closes the stream even if the write
                    // throws.
                    conn.outputStream.use { it.write(json.toString().toByteArray()) }
                    // The returned status is discarded; only thrown exceptions reach the catch
                    // below.
                    conn.responseCode // sends the request
                    conn.disconnect()
                } catch (e: Exception) {
                    // A bad URL, a 15-second timeout or an I/O error is logged here and not shown
                    // to the user.
                    Log.e("FamChat", "group send crash", e)
                }
            }
        }
    }
}
