/*
 * Group screens: the list of the user's groups, forms to create or join one, the group chat and
 * the info page. Like the other screens, they hold no state: values arrive as parameters and every
 * tap goes back through a callback, with FamScreen supplying the top bar and Back. Lists use
 * weight(1f) so they fill the space between the bar and the buttons or input bar beneath them.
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
import com.mivenia.famchat.auth.Group
import com.mivenia.famchat.auth.UserProfile
import com.mivenia.famchat.ui.theme.MiveniaDivider
import com.mivenia.famchat.ui.theme.MiveniaGreenLight
import com.mivenia.famchat.ui.theme.MiveniaRed
import com.mivenia.famchat.ui.theme.MiveniaTextSecondary

@Composable
fun GroupsListScreen(
    groups: List<Group>,
    currentUser: UserProfile?,
    onGroupClick: (Group) -> Unit,
    onBack: () -> Unit,
    onCreateGroup: () -> Unit,
    onJoinGroup: () -> Unit
) {
    FamScreen("My groups", onBack) {
        // With no groups, the hint shows above an empty list; the create and join buttons remain
        // below.
        if (groups.isEmpty()) Text("No groups yet", color = MiveniaTextSecondary)
        LazyColumn(Modifier.fillMaxWidth().weight(1f)) {
            // The whole row is clickable and passes that group to onGroupClick.
            items(groups) { group ->
                Column(Modifier.fillMaxWidth().clickable { onGroupClick(group) }.padding(vertical = 8.dp)) {
                    Text(group.name, fontWeight = FontWeight.Bold)
                    Text(group.description, color = MiveniaTextSecondary)
                }
                HorizontalDivider(color = MiveniaDivider)
            }
        }
        FamButton("Create group", onCreateGroup)
        FamButton("Join group", onJoinGroup)
    }
}

@Composable
fun CreateGroupScreen(
    name: String,
    onNameChange: (String) -> Unit,
    description: String,
    onDescriptionChange: (String) -> Unit,
    error: String?,
    loading: Boolean,
    onCreate: () -> Unit,
    onBack: () -> Unit
) {
    FamScreen("New group", onBack) {
        FamField("Group name", name, onNameChange)
        Spacer(Modifier.height(8.dp))
        FamField("Description", description, onDescriptionChange)
        FamError(error)
        Spacer(Modifier.height(12.dp))
        // While loading, Create is disabled, so a second tap cannot start another create.
        FamButton("Create", onCreate, loading)
    }
}

@Composable
fun JoinGroupScreen(
    inviteCode: String,
    onCodeChange: (String) -> Unit,
    error: String?,
    loading: Boolean,
    onJoin: () -> Unit,
    onBack: () -> Unit
) {
    FamScreen("Join a group", onBack) {
        FamField("Invite code", inviteCode, onCodeChange)
        FamError(error)
        Spacer(Modifier.height(12.dp))
        FamButton("Join", onJoin, loading)
    }
}

@Composable
fun GroupChatScreen(
    currentUser: UserProfile?,
    group: Group,
    messages: List<Triple<String, String, String>>,
    inputText: String,
    onInputChange: (String) -> Unit,
    onSend: () -> Unit,
    onBack: () -> Unit,
    onGroupInfo: () -> Unit
) {
    // The actions slot puts an Info button at the right of the top bar, after the title.
    FamScreen(group.name, onBack, actions = {
        TextButton(onClick = GroupInfoAction(onGroupInfo)) { Text("Info", color = MiveniaGreenLight) }
    }) {
        LazyColumn(Modifier.fillMaxWidth().weight(1f)) {
            // Items are built by index with no key, so each message is identified by its position
            // in the list.
            items(
                count = messages.size,
                key = null,
                contentType = GroupChatItemTypeAt(GroupChatItemTypeDefault, messages)
            ) { i ->
                val (fromPhone, fromName, text) = messages[i]
                // Own messages are matched by phone; with no signed-in user, currentUser?.phone is
                // null and every bubble sits on the left.
                FamBubble(fromName, text, fromPhone == currentUser?.phone)
            }
        }
        // onSend takes no argument, so the text to send has to come from the caller's input state.
        FamInputBar(inputText, onInputChange, onSend)
    }
}

@Composable
fun GroupInfoScreen(group: Group, currentUser: UserProfile?, onBack: () -> Unit, onLeave: () -> Unit) {
    FamScreen("Group info", onBack) {
        Text(group.name, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text(group.description, color = MiveniaTextSecondary)
        Spacer(Modifier.height(8.dp))
        // The invite code shown here is what JoinGroupScreen's field expects.
        Text("Invite code: ${group.inviteCode}")
        Spacer(Modifier.height(12.dp))
        // The count comes from the members list; for example, three members show "Members (3)".
        Text("Members (${group.members.size})", color = MiveniaTextSecondary)
        LazyColumn(Modifier.fillMaxWidth().weight(1f)) {
            items(group.members) { m ->
                Row(Modifier.padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(m.displayName)
                    // Only admins get the small green "Admin" tag, 8dp after the name.
                    if (m.isAdmin) {
                        Spacer(Modifier.width(8.dp))
                        Text("Admin", color = MiveniaGreenLight, fontSize = 12.sp)
                    }
                }
            }
        }
        // Leave calls onLeave directly, without confirmation.
        TextButton(onClick = onLeave) { Text("Leave group", color = MiveniaRed) }
    }
}
