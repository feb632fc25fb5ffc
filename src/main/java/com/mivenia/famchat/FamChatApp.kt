/*
 * A single composable owns all app state and acts as the navigator: the `screen` holder picks
 * which screen is drawn, and each screen's callbacks are built from the state holders, the
 * coroutine scope and the one repository. Field texts, the error and the loading flag are shared,
 * so one error or spinner value serves whichever form is showing. A value set on one screen, such
 * as the signed-in user, is seen by every later screen because all of them read the same holders.
 * The resend countdown is driven from the bottom of the function, outside the theme.
 */
package com.mivenia.famchat

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.mivenia.famchat.auth.AuthRepository
import com.mivenia.famchat.auth.Group
import com.mivenia.famchat.auth.UserProfile
import com.mivenia.famchat.ui.theme.MiveniaDark
import com.mivenia.famchat.ui.theme.MiveniaDarkSurface
import com.mivenia.famchat.ui.theme.MiveniaGreen
import kotlinx.coroutines.launch

/** Holds every state of the app and hands the action classes to the screen that `screen` names. */
@Composable
fun FamChatApp() {
    // Plain remember keeps these values across recompositions only; if the activity is recreated
    // they start again empty on the PHONE screen.
    val phoneNumber = remember { mutableStateOf("") }
    val otpCode = remember { mutableStateOf("") }
    val username = remember { mutableStateOf("") }
    val displayName = remember { mutableStateOf("") }
    val inputText = remember { mutableStateOf("") }
    // One error and one loading flag are shared by every form, so the field-change handlers below
    // clear error, and each form shows whatever the last call left.
    val error = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(false) }
    // Navigation state: the when block below draws only the screen this holds, starting at PHONE.
    val screen = remember { mutableStateOf(Screen.PHONE) }
    val currentUser = remember { mutableStateOf<UserProfile?>(null) }
    // One-to-one chat history as (sender name, text) pairs; ChatScreen marks a pair as own when
    // the sender equals the user's display name.
    val messages = remember { mutableStateOf(listOf<Pair<String, String>>()) }
    val chatUser = remember { mutableStateOf<UserProfile?>(null) }
    // Seconds left before another code may be requested; OTPScreen enables Resend at zero or
    // below.
    val resendTimer = remember { mutableStateOf(0) }
    val searchQuery = remember { mutableStateOf("") }
    val searchResults = remember { mutableStateOf(listOf<UserProfile>()) }
    val viewedUser = remember { mutableStateOf<UserProfile?>(null) }
    val userGroups = remember { mutableStateOf(listOf<Group>()) }
    val activeGroup = remember { mutableStateOf<Group?>(null) }
    // Group chat history as (sender phone, sender name, text) triples; GroupChatScreen matches own
    // messages by phone.
    val groupMessages = remember { mutableStateOf(listOf<Triple<String, String, String>>()) }
    val groupInputText = remember { mutableStateOf("") }
    val createGroupName = remember { mutableStateOf("") }
    val createGroupDesc = remember { mutableStateOf("") }
    val joinInviteCode = remember { mutableStateOf("") }
    // One repository instance for the life of this composition, shared by every action.
    val authRepo = remember { AuthRepository() }
    // Coroutines launched here are cancelled when FamChatApp leaves the composition.
    val scope = rememberCoroutineScope()

    // Creating or joining a group: on success the user's groups reload and the groups list shows.
    fun groupCall(call: suspend (UserProfile?) -> Result<Group>, clear: () -> Unit): () -> Unit = {
        loading.value = true; error.value = null
        scope.launch {
            // The user is read once, so the call and the group reload both use the same profile.
            val user = currentUser.value
            val result = call(user)
            // loading is cleared before the outcome is handled, so the button re-enables on
            // success and on failure alike.
            loading.value = false
            result.onSuccess {
                // The groups list is refreshed before switching screens; if this reload fails, the
                // previous list stays in userGroups.
                authRepo.getUserGroups(user?.phone ?: "").onSuccess { userGroups.value = it }
                // Fields are cleared only after success, so a failed create or join keeps what the
                // user typed.
                clear(); screen.value = Screen.GROUPS
            }.onFailure { error.value = it.message }
        }
    }

    // A dark Material colour scheme with the green primary wraps every screen.
    MaterialTheme(colorScheme = darkColorScheme(primary = MiveniaGreen, background = MiveniaDark, surface = MiveniaDarkSurface)) {
        when (screen.value) {
            // Each branch rebuilds its callbacks on every recomposition, passing the state holders
            // themselves rather than their current values.
            Screen.PHONE -> PhoneScreen(
                phoneNumber = phoneNumber.value,
                onPhoneChange = PhoneNumberChangeHandler(phoneNumber, error),
                error = error.value,
                onSendOTP = SendOtpAction(scope, phoneNumber, error, loading, authRepo, resendTimer, screen),
                loading = loading.value
            )
            Screen.OTP -> OTPScreen(
                phone = phoneNumber.value,
                otp = otpCode.value,
                onOTPChange = { otpCode.value = it; error.value = null },
                error = error.value,
                loading = loading.value,
                resendTimerSeconds = resendTimer.value,
                onVerify = VerifyOtpOnClick(scope, otpCode, loading, error, authRepo, phoneNumber, screen),
                onResendOTP = ResendOtpAction(scope, authRepo, phoneNumber, resendTimer),
                onBack = ShowPhoneScreenAction(screen)
            )
            Screen.PROFILE_SETUP -> ProfileSetupScreen(
                username = username.value,
                displayName = displayName.value,
                onUsernameChange = UsernameChangeAction(username, error),
                onDisplayNameChange = DisplayNameChangeAction(displayName, error),
                error = error.value,
                loading = loading.value,
                onSave = RegisterAction(scope, username, displayName, loading, error, authRepo, phoneNumber, currentUser, messages, screen)
            )
            Screen.MAIN -> MainScreen(
                currentUser = currentUser.value,
                onChat = WelcomeChatAction(chatUser, currentUser, messages, screen),
                onSearch = OpenSearchAction(screen),
                onLogout = SignOutAction(authRepo, currentUser, phoneNumber, otpCode, username, displayName, messages, screen),
                onGroups = GroupsAction(scope, authRepo, currentUser, userGroups, screen)
            )
            Screen.SEARCH -> SearchScreen(
                authRepo = authRepo,
                query = searchQuery.value,
                onQueryChange = SearchAction(scope, searchQuery, authRepo, searchResults),
                results = searchResults.value,
                onSelect = ProfileViewAction(viewedUser, screen),
                onBack = BackToMainAction(screen)
            )
            // PROFILE_VIEW, GROUP_CHAT and GROUP_INFO need a selected profile or group; when it is
            // null, let yields nothing and the screen stays blank.
            Screen.PROFILE_VIEW -> viewedUser.value?.let { vu ->
                ProfileViewScreen(
                    profile = vu,
                    onChat = ChatWithUserAction(vu, chatUser, messages, screen),
                    onBack = OpenSearchFromListAction(screen)
                )
            }
            // With no chat partner chosen, the chat falls back to the official account.
            Screen.CHAT -> ChatScreen(
                currentUser = currentUser.value,
                chatUser = chatUser.value ?: miveniaOfficial,
                messages = messages.value,
                inputText = inputText.value,
                onInputChange = InputTextChangeHandler(inputText),
                onSend = SendMessageAction(scope, inputText, messages, currentUser, chatUser),
                onBack = NavigateToMain(screen)
            )
            Screen.GROUPS -> GroupsListScreen(
                groups = userGroups.value,
                currentUser = currentUser.value,
                onGroupClick = OpenGroupAction(scope, activeGroup, screen, groupMessages),
                onBack = ReturnToMainScreen(screen),
                onCreateGroup = ShowCreateGroupScreen(screen),
                onJoinGroup = ShowJoinGroupScreen(screen)
            )
            Screen.CREATE_GROUP -> CreateGroupScreen(
                name = createGroupName.value,
                onNameChange = { createGroupName.value = it; error.value = null },
                description = createGroupDesc.value,
                onDescriptionChange = { createGroupDesc.value = it; error.value = null },
                error = error.value,
                loading = loading.value,
                onCreate = groupCall({ u -> authRepo.createGroup(createGroupName.value, createGroupDesc.value, u?.phone ?: "", u?.displayName ?: "") }) {
                    createGroupName.value = ""; createGroupDesc.value = ""
                },
                onBack = OpenGroupsScreen(screen)
            )
            // Joining reuses groupCall, so it shares create's loading, error and navigation
            // handling.
            Screen.JOIN_GROUP -> JoinGroupScreen(
                inviteCode = joinInviteCode.value,
                onCodeChange = { joinInviteCode.value = it; error.value = null },
                error = error.value,
                loading = loading.value,
                onJoin = groupCall({ u -> authRepo.joinGroup(joinInviteCode.value, u?.phone ?: "", u?.displayName ?: "") }) {
                    joinInviteCode.value = ""
                },
                onBack = OpenGroupsScreen(screen)
            )
            Screen.GROUP_CHAT -> activeGroup.value?.let { group ->
                GroupChatScreen(
                    currentUser = currentUser.value,
                    group = group,
                    messages = groupMessages.value,
                    inputText = groupInputText.value,
                    onInputChange = SetGroupInputText(groupInputText),
                    onSend = SendGroupMessageOnClick(scope, groupInputText, groupMessages, currentUser, group),
                    onBack = OpenGroupsScreenFromChat(screen),
                    onGroupInfo = OpenGroupInfoScreen(screen)
                )
            }
            Screen.GROUP_INFO -> activeGroup.value?.let { group ->
                GroupInfoScreen(
                    group = group,
                    currentUser = currentUser.value,
                    onBack = OpenGroupChatScreen(screen),
                    onLeave = OpenGroupsScreenFromInfo(screen)
                )
            }
        }
    }
    // Counts the OTP resend timer down, one tick a second, while it is running
    if (resendTimer.value > 0) LaunchedEffect(resendTimer.value) { ResendTimerTicker(resendTimer).tick() }
}

