/*
 * End-to-end tests of the app's user-facing work, each acting only through visible labels on
 * MainActivity. Every test gets a fresh server from AppDriver. Other users and groups are added
 * directly through the repository, and results are read from the screen or back from the server's
 * issued codes. The group chat test also calls the app's send and fetch actions outside the UI to
 * act as a second member.
 */
package com.mivenia.famchat

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import com.mivenia.famchat.auth.Group
import com.mivenia.famchat.auth.UserProfile
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** One test for each job of the app, from MainActivity against the bot server stand-in. */
class JobsTest : AppDriver() {
    @Test fun requestsCodeAndRefusesInvalidNumber() {
        // A number starting with 08 must be refused.
        type("Phone number", "0812345678"); click("Send code")
        waitFor("Enter valid number: 07XXXXXXXX or 2547XXXXXXXX")
        // No code was issued for the refused number, so the format check stops it before any
        // request is sent.
        assertNull(server.lastCode("254812345678"))
        // The plus sign and spaces are stripped and the number maps to myPhone, which is why the
        // code is found under that key.
        requestCode("+254 712 345678")
        assertNotNull(server.lastCode(myPhone))
    }

    @Test fun verifiesSixDigitCode() {
        requestCode()
        type("Code", "123"); click("Verify"); waitFor("Enter 6-digit code")
        val code = server.lastCode(myPhone)!!
        // The test picks a six-digit code that surely differs from the issued one, so the error
        // comes from the server's comparison rather than the length check.
        type("Code", if (code == "000000") "111111" else "000000"); click("Verify"); waitFor("Invalid code")
        type("Code", code); click("Verify"); waitFor("Your profile")
    }

    @Test fun resendCountdownRunsAndRestarts() {
        requestCode()
        // Right after sending, the resend control shows a countdown and cannot be tapped.
        rule.onNodeWithText("Resend in", substring = true).assertIsNotEnabled()
        waitFor("Resend in 58s")
        // Advancing the Compose main clock by 61 s runs the countdown past its end without waiting
        // in real time.
        rule.mainClock.advanceTimeBy(61_000)
        waitFor("Resend code")
        rule.onNodeWithText("Resend code").assertIsEnabled()
        click("Resend code")
        // Resending brings the countdown back.
        waitFor("Resend in", substring = true)
        click("Back"); waitFor("Send code")
    }

    @Test fun setsUpProfile() {
        user("254700000001", "bob", "Bob")
        requestCode(); type("Code", server.lastCode(myPhone)!!); click("Verify"); waitFor("Your profile")
        // Both fields are empty here, so saving is refused.
        click("Save"); waitFor("Fill in both fields")
        // bob belongs to another phone, 254700000001, so the name clash must be reported.
        type("Username", "bob"); type("Display name", "Alice"); click("Save"); waitFor("Username already taken")
        // Only the username is changed, because the display name typed before stays in its field.
        type("Username", "alice"); click("Save"); waitFor("Hi, Alice")
    }

    @Test fun officialChatGreetsAndAutoReplies() {
        signIn()
        click("Official chat")
        // The greeting must carry the display name set during signIn.
        waitFor("Welcome to Mivenia FamChat, Alice!", substring = true)
        type("Message", "hello"); click("Send")
        waitFor("hello")
        waitFor("Thanks for reaching out!", substring = true)
    }

    @Test fun searchesUsersAndOpensVerifiedProfile() {
        user("254700000001", "bob", "Bob Otieno"); user("254700000002", "bobby", "Bobby Kamau")
        // Only Bob's phone is marked verified, so exactly one result row may show the badge even
        // though both users match.
        server.verify("254700000001")
        signIn()
        click("Search"); type("Search users", "bob")
        // The search for bob matches both users by substring.
        waitFor("@bob"); waitFor("@bobby")
        assertEquals(1, rule.onAllNodesWithContentDescription("Verified").fetchSemanticsNodes().size)
        click("Bob Otieno"); waitFor("Profile")
        rule.onNodeWithContentDescription("Verified").assertExists()
        click("Back"); waitFor("Find people")
    }

    @Test fun chatsWithFoundUser() {
        user("254700000001", "bob", "Bob Otieno")
        signIn()
        click("Search"); type("Search users", "bob"); waitFor("@bob")
        click("Bob Otieno"); click("Chat"); waitFor("Bob Otieno")
        type("Message", "hi bob"); click("Send"); waitFor("hi bob")
    }

    @Test fun signOutClearsState() {
        signIn()
        click("Sign out"); waitFor("Send code")
        rule.onNodeWithText("Phone number").assertTextEquals("Phone number", "")
    }

    @Test fun listsUsersGroups() {
        signIn()
        // Other was created by Bob alone, so Alice is not a member and it must not be listed.
        group("Family", myPhone, "Alice"); group("Work", myPhone, "Alice"); group("Other", "254700000001", "Bob")
        click("Groups"); waitFor("Family"); waitFor("Work")
        assertTrue(rule.onAllNodes(hasText("Other")).fetchSemanticsNodes().isEmpty())
        // A failed reload keeps the list that was shown.
        click("Back"); server.stop(); click("Groups")
        // The sleep gives the failing request time to finish in real time, so the list is checked
        // after the reload has failed rather than before it ran.
        Thread.sleep(1000); rule.waitForIdle(); waitFor("Family")
    }

    @Test fun createsGroup() {
        signIn()
        click("Groups"); click("Create group")
        type("Group name", "Cousins"); type("Description", "All of us"); click("Create")
        waitFor("My groups"); waitFor("Cousins")
        // Opening the form again must show empty fields, not the last input.
        click("Create group"); rule.onNodeWithText("Group name").assertTextEquals("Group name", "")
    }

    @Test fun joinsGroupByInviteCode() {
        val g = group("Family", "254700000001", "Bob")
        signIn()
        click("Groups"); click("Join group")
        type("Invite code", "NOCODE"); click("Join"); waitFor("Invalid invite code")
        // A lowercase invite code is expected to be accepted.
        type("Invite code", g.inviteCode.lowercase()); click("Join")
        waitFor("My groups"); waitFor("Family")
    }

    @Test fun groupChatFetchesAndSendsMessages() {
        val bobsGroup = group("Family", "254700000001", "Bob")
        // Holds what Bob sees as (phone, name, text) triples, the order used in the check at the
        // end of the test.
        val bobSees = mutableStateOf(listOf<Triple<String, String, String>>())
        // Bob's messages are sent before Alice joins, and she is still expected to see them.
        bobSays(bobsGroup, "Hello", bobSees); bobSays(bobsGroup, "Dinner at 7", bobSees)
        signIn(); join(bobsGroup, myPhone, "Alice")
        click("Groups"); click("Family")
        waitFor("Hello"); waitFor("Dinner at 7")
        type("Message", "On my way"); click("Send"); waitFor("On my way")
        // Fetches as Bob until the last message is Alice's, which shows that her send reached the
        // server with her phone and name.
        rule.waitUntil(10_000) {
            runBlocking { FetchGroupMessagesCoroutine(bobsGroup, bobSees).invoke() }
            bobSees.value.lastOrNull() == Triple(myPhone, "Alice", "On my way")
        }
    }

    // Bob sends through the app's own send, then fetches the group's messages as a member would.
    private fun bobSays(g: Group, text: String, seen: MutableState<List<Triple<String, String, String>>>) = runBlocking {
        // Bob is registered again on each call, so re-registering the same phone and username has
        // to succeed.
        val bob = mutableStateOf<UserProfile?>(user("254700000001", "bob", "Bob"))
        SendGroupMessageOnClick(this, mutableStateOf(text), seen, bob, g).invoke()
    }

    @Test fun groupInfoShowsMembersAndLeaves() {
        val g = group("Family", "254700000001", "Bob")
        signIn(); join(g, myPhone, "Alice")
        click("Groups"); click("Family"); click("Info")
        waitFor("About Family"); waitFor("Invite code: ${g.inviteCode}"); waitFor("Alice"); waitFor("Bob")
        // Only Bob, the creator, is an admin; Alice joined as a plain member.
        assertEquals(1, rule.onAllNodes(hasText("Admin")).fetchSemanticsNodes().size)
        // Back from the info screen returns to the chat, whose Send button shows.
        click("Back"); waitFor("Send")
        click("Info"); click("Leave group"); waitFor("My groups")
    }

    @Test fun repositoryCallsNoScreenMakes() = runBlocking {
        user("254700000001", "bob", "Bob")
        // The 07 form is expected to find the user stored under 254700000001.
        assertEquals("bob", repo.getUser("0700000001").getOrThrow().username)
        assertTrue(repo.getUser("0799999999").isFailure)
        val g = group("Family", "254700000001", "Bob")
        // Spaces around the code and lowercase letters must still find the group.
        assertEquals("Family", repo.getGroupByInvite(" ${g.inviteCode.lowercase()} ").getOrThrow().name)
        // 0799999999 is not an admin of the group, so adding a member must fail.
        assertTrue(repo.addGroupMember(g.id, "0712345678", "Alice", "0799999999").isFailure)
        val added = repo.addGroupMember(g.id, "0712345678", "Alice", "0700000001").getOrThrow()
        // The creator comes first as admin, followed by the added member.
        assertEquals(listOf("Bob" to true, "Alice" to false), added.members.map { it.displayName to it.isAdmin })
    }
}
