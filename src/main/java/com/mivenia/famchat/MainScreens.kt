/*
 * Signed-in screens: the home menu, user search, a profile page and a one-to-one chat. Each
 * receives its data and callbacks from FamChatApp and keeps no state of its own. NameRow is shared
 * by the search rows and the profile page to add the verified badge.
 */
package com.mivenia.famchat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mivenia.famchat.auth.AuthRepository
import com.mivenia.famchat.auth.UserProfile
import com.mivenia.famchat.ui.theme.MiveniaDivider
import com.mivenia.famchat.ui.theme.MiveniaRed
import com.mivenia.famchat.ui.theme.MiveniaTextPrimary
import com.mivenia.famchat.ui.theme.MiveniaTextSecondary

@Composable
fun MainScreen(
    currentUser: UserProfile?,
    onChat: () -> Unit,
    onSearch: () -> Unit,
    onLogout: () -> Unit,
    onGroups: () -> Unit
) {
    FamScreen("FamChat") {
        // With no user, the greeting reads just "Hi, ".
        Text("Hi, ${currentUser?.displayName ?: ""}", fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(16.dp))
        // The official chat, search and groups buttons stack full width, in that order.
        FamButton("Official chat", onChat)
        FamButton("Search", onSearch)
        FamButton("Groups", onGroups)
        Spacer(Modifier.height(16.dp))
        // Sign out is a red text button set apart below the menu.
        TextButton(onClick = onLogout) { Text("Sign out", color = MiveniaRed) }
    }
}

/** Display name with the verified badge beside it when the user is verified. */
@Composable
private fun NameRow(user: UserProfile, bold: Boolean = false) {
    // bold picks both weight and size: 22sp bold for the profile header, 16sp normal in lists.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            user.displayName, color = MiveniaTextPrimary,
            fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
            fontSize = if (bold) 22.sp else 16.sp
        )
        if (user.verified) {
            // The 4dp gap separates the name and badge; unverified users get neither.
            Spacer(Modifier.width(4.dp))
            VerifiedBadge()
        }
    }
}

@Composable
fun SearchScreen(
    authRepo: AuthRepository,
    query: String,
    onQueryChange: (String) -> Unit,
    results: List<UserProfile>,
    onSelect: (UserProfile) -> Unit,
    onBack: () -> Unit
) {
    FamScreen("Find people", onBack) {
        FamField("Search users", query, onQueryChange)
        Spacer(Modifier.height(8.dp))
        LazyColumn(Modifier.fillMaxWidth().weight(1f)) {
            items(results) { user ->
                Column(Modifier.fillMaxWidth().clickable { onSelect(user) }.padding(vertical = 8.dp)) {
                    NameRow(user)
                    // The username is shown with an @ prefix, for example "@user1".
                    Text("@${user.username}", color = MiveniaTextSecondary)
                }
                HorizontalDivider(color = MiveniaDivider)
            }
        }
    }
}

@Composable
fun ProfileViewScreen(profile: UserProfile, onChat: () -> Unit, onBack: () -> Unit) {
    FamScreen("Profile", onBack) {
        NameRow(profile, bold = true)
        Text("@${profile.username}", color = MiveniaTextSecondary)
        Spacer(Modifier.height(8.dp))
        // about is shown as-is, with no placeholder when empty.
        Text(profile.about)
        Spacer(Modifier.height(16.dp))
        FamButton("Chat", onChat)
    }
}

@Composable
fun ChatScreen(
    currentUser: UserProfile?,
    chatUser: UserProfile,
    messages: List<Pair<String, String>>,
    inputText: String,
    onInputChange: (String) -> Unit,
    onSend: () -> Unit,
    onBack: () -> Unit
) {
    // Own messages are matched by display name, falling back to "Me" when nobody is signed in, so
    // pairs sent under that name are drawn on the right.
    val me = currentUser?.displayName ?: "Me"
    // The top bar shows the partner's display name.
    FamScreen(chatUser.displayName, onBack) {
        LazyColumn(Modifier.fillMaxWidth().weight(1f)) {
            // Each pair is destructured into sender and text before a bubble is drawn.
            items(messages) { (sender, text) -> FamBubble(sender, text, sender == me) }
        }
        FamInputBar(inputText, onInputChange, onSend)
    }
}
