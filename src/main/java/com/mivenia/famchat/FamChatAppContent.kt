/*
 * Shows one screen at a time by switching on the screen state, and connects each screen's
 * callbacks to the auth repository. Every value it reads or writes is a MutableState owned and
 * passed in by the caller, so each write here recomposes the matching screen. Repository calls run
 * in the passed scope and follow one pattern: set loading, clear the error, await the call, clear
 * loading, then either change screen or copy the failure text into error. Navigation runs from
 * PHONE to OTP, then to PROFILE_SETUP or MAIN, and from MAIN into search, one-to-one chat and
 * groups. A countdown at the end lowers resendTimer by one each second while it is above zero.
 */
package com.mivenia.famchat

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import com.mivenia.famchat.auth.AuthRepository
import com.mivenia.famchat.auth.Group
import com.mivenia.famchat.auth.UserProfile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Each screen from MAIN onward reads currentUser with !!, so currentUser must be non-null before
 * screen moves past OTP or PROFILE_SETUP; a null there throws NullPointerException inside the
 * callback or its coroutine. authRepo must be either MockAuthRepository or FirebaseAuthRepository,
 * because every else branch casts to the Firebase type and any other implementation would throw
 * ClassCastException.
 */
@Composable
fun FamChatAppContent(
    authRepo: AuthRepository,
    phoneNumber: MutableState<String>,
    otpCode: MutableState<String>,
    username: MutableState<String>,
    displayName: MutableState<String>,
    inputText: MutableState<String>,
    error: MutableState<String>,
    loading: MutableState<Boolean>,
    screen: MutableState<Screen>,
    currentUser: MutableState<UserProfile?>,
    messages: MutableState<List<Pair<String, String>>>,
    chatUser: MutableState<UserProfile?>,
    resendTimer: MutableState<Int>,
    searchQuery: MutableState<String>,
    searchResults: MutableState<List<UserProfile>>,
    viewedUser: MutableState<UserProfile?>,
    userGroups: MutableState<List<Group>>,
    activeGroup: MutableState<Group?>,
    groupMessages: MutableState<List<Triple<String, String, String>>>,
    groupInputText: MutableState<String>,
    createGroupName: MutableState<String>,
    createGroupDesc: MutableState<String>,
    joinInviteCode: MutableState<String>,
    scope: CoroutineScope
) {
    // Only the branch for the current screen.value is composed, so assigning screen.value in any
    // callback replaces the whole visible screen on the next recomposition.
    when (screen.value) {
        Screen.PHONE -> PhoneScreen(
            phoneNumber = phoneNumber.value,
            onPhoneChange = { phoneNumber.value = it; error.value = "" },
            error = error.value,
            onSendOTP = {
                scope.launch {
                    // Loading is raised before the suspend call so the screen can show progress
                    // while it runs, and the old error is cleared so a message from an earlier
                    // attempt does not stay next to a new result.
                    loading.value = true
                    error.value = ""
                    // The is check smart-casts authRepo to MockAuthRepository in the first branch;
                    // the else branch casts it to FirebaseAuthRepository, and this same two-way
                    // dispatch is repeated for every repository call below.
                    val result = if (authRepo is MockAuthRepository) {
                        authRepo.sendOTP(phoneNumber.value)
                    } else {
                        (authRepo as FirebaseAuthRepository).sendOTP(phoneNumber.value)
                    }
                    // Loading is lowered before the result is examined, so it is reset on both
                    // success and error.
                    loading.value = false
                    when (result) {
                        is AuthResult.Success -> {
                            // Setting the timer to 60 starts the countdown at the bottom of this
                            // function, which reaches 0 roughly 60 seconds later, one step per
                            // second.
                            resendTimer.value = 60
                            screen.value = Screen.OTP
                        }
                        is AuthResult.Error -> error.value = result.message
                    }
                }
            },
            loading = loading.value
        )
        Screen.OTP -> OTPScreen(
            phone = phoneNumber.value,
            otp = otpCode.value,
            onOTPChange = { otpCode.value = it; error.value = "" },
            error = error.value,
            loading = loading.value,
            resendTimerSeconds = resendTimer.value,
            onVerify = {
                scope.launch {
                    loading.value = true
                    error.value = ""
                    // The phone number sent earlier is passed again together with the typed code,
                    // so phoneNumber must still hold the same value that sendOTP used.
                    val result = if (authRepo is MockAuthRepository) {
                        authRepo.verifyOTP(phoneNumber.value, otpCode.value)
                    } else {
                        (authRepo as FirebaseAuthRepository).verifyOTP(phoneNumber.value, otpCode.value)
                    }
                    loading.value = false
                    when (result) {
                        is AuthResult.Success -> {
                            // currentUser is set before screen changes, so PROFILE_SETUP or MAIN
                            // already has the user when it first composes.
                            currentUser.value = result.user
                            // isNewUser picks the route: true sends the user to profile setup,
                            // false goes straight to the main screen.
                            if (result.isNewUser) {
                                screen.value = Screen.PROFILE_SETUP
                            } else {
                                screen.value = Screen.MAIN
                            }
                        }
                        is AuthResult.Error -> error.value = result.message
                    }
                }
            },
            onResendOTP = {
                scope.launch {
                    // Resending does not touch loading or error. A success restarts the countdown
                    // at 60, and an error leaves the timer and the screen unchanged.
                    val res = if (authRepo is MockAuthRepository) {
                        authRepo.sendOTP(phoneNumber.value)
                    } else {
                        (authRepo as FirebaseAuthRepository).sendOTP(phoneNumber.value)
                    }
                    when (res) {
                        is AuthResult.Success -> resendTimer.value = 60
                        is AuthResult.Error -> {}
                    }
                }
            },
            onBack = {
                screen.value = Screen.PHONE
            }
        )
        Screen.PROFILE_SETUP -> ProfileSetupScreen(
            username = username.value,
            displayName = displayName.value,
            onUsernameChange = { username.value = it; error.value = "" },
            onDisplayNameChange = { displayName.value = it; error.value = "" },
            error = error.value,
            loading = loading.value,
            onSave = {
                scope.launch {
                    // This path does not clear error before the call; an old message is cleared
                    // only when the user edits either field.
                    loading.value = true
                    val result = if (authRepo is MockAuthRepository) {
                        authRepo.createProfile(phoneNumber.value, username.value, displayName.value)
                    } else {
                        (authRepo as FirebaseAuthRepository).createProfile(phoneNumber.value, username.value, displayName.value)
                    }
                    loading.value = false
                    when (result) {
                        is AuthResult.Success -> {
                            currentUser.value = result.user
                            screen.value = Screen.MAIN
                            // The one-to-one message list is emptied once the profile is created,
                            // so no earlier conversation is carried into MAIN.
                            messages.value = emptyList()
                        }
                        is AuthResult.Error -> error.value = result.message
                    }
                }
            }
        )
        Screen.MAIN -> MainScreen(
            currentUser = currentUser.value,
            onChat = {
                chatUser.value = miveniaOfficial
                messages.value = listOf(
                    "MiveNia Official" to "Welcome to FamChat! Official messaging coming soon."
                )
                screen.value = Screen.CHAT
            },
            onSearch = { screen.value = Screen.SEARCH },
            onLogout = {
                if (authRepo is MockAuthRepository) { authRepo.logout() } else { (authRepo as FirebaseAuthRepository).logout() }
                currentUser.value = null
                screen.value = Screen.PHONE
                phoneNumber.value = ""
                otpCode.value = ""
                username.value = ""
                displayName.value = ""
                messages.value = emptyList()
            },
            onGroups = {
                scope.launch {
                    // The screen switches to GROUPS only after the group list has arrived, so the
                    // list screen never opens with an older userGroups value from this call.
                    val groups = if (authRepo is MockAuthRepository) {
                        authRepo.getUserGroups(currentUser.value!!.username)
                    } else {
                        (authRepo as FirebaseAuthRepository).getUserGroups(currentUser.value!!.username)
                    }
                    userGroups.value = groups
                    screen.value = Screen.GROUPS
                }
            }
        )
        // The search screen also receives authRepo, while the query, the results and the searches
        // it triggers are all handled through the callbacks here.
        Screen.SEARCH -> SearchScreen(
            authRepo = authRepo,
            query = searchQuery.value,
            onQueryChange = { q ->
                searchQuery.value = q
                scope.launch {
                    // Each keystroke launches its own search, and only the results for the query
                    // still shown are kept.
                    val found = if (authRepo is MockAuthRepository) {
                        authRepo.searchUsers(q)
                    } else {
                        (authRepo as FirebaseAuthRepository).searchUsers(q)
                    }
                    // Example: typing "a" and then "ab" starts two searches; if the search for "a"
                    // finishes last, searchQuery already holds "ab", so the results for "a" are
                    // dropped and cannot overwrite those for "ab".
                    if (searchQuery.value == q) searchResults.value = found
                }
            },
            results = searchResults.value,
            onSelect = { profile ->
                viewedUser.value = profile
                screen.value = Screen.PROFILE_VIEW
            },
            onBack = { screen.value = Screen.MAIN }
        )
        Screen.PROFILE_VIEW -> {
            // viewedUser is read once into a local, so the callbacks capture a non-null profile;
            // when it is null this branch composes nothing.
            val vu = viewedUser.value
            if (vu != null) {
                ProfileViewScreen(
                    profile = vu,
                    onChat = {
                        chatUser.value = vu
                        messages.value = listOf(
                            vu.displayName to "Start chatting with @${vu.username}"
                        )
                        screen.value = Screen.CHAT
                    },
                    onBack = { screen.value = Screen.SEARCH }
                )
            }
        }
        // A null chatUser falls back to miveniaOfficial, matching the sender name used for the
        // reply in onSend.
        Screen.CHAT -> ChatScreen(
            currentUser = currentUser.value,
            chatUser = chatUser.value ?: miveniaOfficial,
            messages = messages.value,
            inputText = inputText.value,
            onInputChange = { inputText.value = it },
            onSend = {
                if (inputText.value.isNotBlank()) {
                    // The + operator builds a new list, and assigning it to the state is what
                    // triggers recomposition; the user's own line is labelled "You".
                    messages.value = messages.value + ("You" to inputText.value)
                    inputText.value = ""
                    // The reply is appended to the list as it stands when the coroutine runs, and
                    // the user's line was added before launch, so the reply always comes after it.
                    scope.launch {
                        // Falls back to the same "MiveNia Official" name that ChatScreen uses when
                        // chatUser is null.
                        val sender = chatUser.value?.displayName ?: "MiveNia Official"
                        messages.value = messages.value + (sender to "Got it!")
                    }
                }
            },
            onBack = { screen.value = Screen.MAIN }
        )
        Screen.GROUPS -> GroupsListScreen(
            groups = userGroups.value,
            currentUser = currentUser.value,
            onGroupClick = { group ->
                scope.launch {
                    // Opening a group always starts with an empty message list, so group messages
                    // are not kept between visits to GROUP_CHAT.
                    activeGroup.value = group
                    groupMessages.value = emptyList()
                    screen.value = Screen.GROUP_CHAT
                }
            },
            onBack = { screen.value = Screen.MAIN },
            onCreateGroup = { screen.value = Screen.CREATE_GROUP },
            onJoinGroup = { screen.value = Screen.JOIN_GROUP }
        )
        Screen.CREATE_GROUP -> CreateGroupScreen(
            name = createGroupName.value,
            onNameChange = { createGroupName.value = it; error.value = "" },
            description = createGroupDesc.value,
            onDescriptionChange = { createGroupDesc.value = it; error.value = "" },
            error = error.value,
            loading = loading.value,
            onCreate = {
                scope.launch {
                    // Same loading and error order as the sign-in calls; group name and
                    // description are sent exactly as typed.
                    loading.value = true
                    error.value = ""
                    val result = if (authRepo is MockAuthRepository) {
                        authRepo.createGroup(
                            currentUser.value!!.username,
                            createGroupName.value,
                            createGroupDesc.value
                        )
                    } else {
                        (authRepo as FirebaseAuthRepository).createGroup(
                            currentUser.value!!.username,
                            createGroupName.value,
                            createGroupDesc.value
                        )
                    }
                    loading.value = false
                    when (result) {
                        is AuthResult.Success -> {
                            // After a successful create, the group list is fetched again so the
                            // new group shows in GROUPS, and the form fields are cleared only on
                            // success; on error they keep their text for another try.
                            val groups = if (authRepo is MockAuthRepository) {
                                authRepo.getUserGroups(currentUser.value!!.username)
                            } else {
                                (authRepo as FirebaseAuthRepository).getUserGroups(currentUser.value!!.username)
                            }
                            userGroups.value = groups
                            createGroupName.value = ""
                            createGroupDesc.value = ""
                            screen.value = Screen.GROUPS
                        }
                        is AuthResult.Error -> error.value = result.message
                    }
                }
            },
            onBack = { screen.value = Screen.GROUPS }
        )
        Screen.JOIN_GROUP -> JoinGroupScreen(
            inviteCode = joinInviteCode.value,
            onCodeChange = { joinInviteCode.value = it; error.value = "" },
            error = error.value,
            loading = loading.value,
            onJoin = {
                scope.launch {
                    // The invite code is sent as typed, together with the current user's username.
                    loading.value = true
                    error.value = ""
                    val result = if (authRepo is MockAuthRepository) {
                        authRepo.joinGroup(
                            currentUser.value!!.username,
                            joinInviteCode.value
                        )
                    } else {
                        (authRepo as FirebaseAuthRepository).joinGroup(
                            currentUser.value!!.username,
                            joinInviteCode.value
                        )
                    }
                    loading.value = false
                    when (result) {
                        is AuthResult.Success -> {
                            // On success the list is fetched again so the joined group appears,
                            // and the code field is cleared; on error the code stays in place.
                            val groups = if (authRepo is MockAuthRepository) {
                                authRepo.getUserGroups(currentUser.value!!.username)
                            } else {
                                (authRepo as FirebaseAuthRepository).getUserGroups(currentUser.value!!.username)
                            }
                            userGroups.value = groups
                            joinInviteCode.value = ""
                            screen.value = Screen.GROUPS
                        }
                        is AuthResult.Error -> error.value = result.message
                    }
                }
            },
            onBack = { screen.value = Screen.GROUPS }
        )
        Screen.GROUP_CHAT -> {
            // With no active group nothing is composed for GROUP_CHAT; activeGroup is set only by
            // onGroupClick.
            activeGroup.value?.let { group ->
                GroupChatScreen(
                    currentUser = currentUser.value,
                    group = group,
                    messages = groupMessages.value,
                    inputText = groupInputText.value,
                    onInputChange = { groupInputText.value = it },
                    onSend = {
                        if (groupInputText.value.isNotBlank()) {
                            // Each group message is a Triple of username, display name and text,
                            // in that order, and the bot reply below uses the same layout.
                            groupMessages.value = groupMessages.value + Triple(
                                currentUser.value!!.username,
                                currentUser.value!!.displayName,
                                groupInputText.value
                            )
                            groupInputText.value = ""
                            scope.launch {
                                // The bot line waits 500 ms and then appends to the list as it is
                                // at that moment, so any messages sent during the wait are kept
                                // ahead of it.
                                delay(500)
                                groupMessages.value = groupMessages.value + Triple(
                                    "system",
                                    "FamBot",
                                    "Message received"
                                )
                            }
                        }
                    },
                    onBack = { screen.value = Screen.GROUPS },
                    onGroupInfo = { screen.value = Screen.GROUP_INFO }
                )
            }
        }
        // Leaving only navigates back to GROUPS; activeGroup and userGroups are left as they are.
        Screen.GROUP_INFO -> {
            activeGroup.value?.let { group ->
                GroupInfoScreen(
                    group = group,
                    currentUser = currentUser.value,
                    onBack = { screen.value = Screen.GROUP_CHAT },
                    onLeave = {
                        screen.value = Screen.GROUPS
                    }
                )
            }
        }
    }
    // Counts the OTP resend timer down while it is running
    if (resendTimer.value > 0) {
        // The effect is keyed on the timer value, so each decrement changes the key and starts a
        // new one-second wait. Example: 60 becomes 59 after one second, the effect restarts, and
        // so on down to 0, when the if fails and the effect leaves composition. Setting the timer
        // back to 60 while it is running simply continues the countdown from 60.
        LaunchedEffect(resendTimer.value) {
            delay(1000)
            resendTimer.value = resendTimer.value - 1
        }
    }
}
