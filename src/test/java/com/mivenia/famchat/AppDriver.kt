/*
 * Base class for UI tests that drive MainActivity under Robolectric the way a user would. Before
 * each test a fresh BotServer is started and its URL is published through the famchat.botUrl
 * system property, and after the test the server is stopped, so no data carries from one test to
 * the next. Widgets are found by their visible text or label: waitFor polls, type replaces and
 * click waits and then taps. requestCode and signIn chain these helpers into the sign-in flow and
 * read the issued code back from the server. user, group and join add data directly through
 * AuthRepository, blocking until done and throwing on failure.
 */
package com.mivenia.famchat

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.mivenia.famchat.auth.AuthRepository
import com.mivenia.famchat.auth.Group
import com.mivenia.famchat.stubs.BotServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Starts MainActivity against the bot server stand-in and drives it as a user would. */
@RunWith(RobolectricTestRunner::class)
abstract class AppDriver {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    val server = BotServer()
    val repo = AuthRepository()
    /**
     * This is the 254 form of requestCode's default 0712345678, and lastCode looks codes up under
     * this key, so the two must stay in step.
     */
    val myPhone = "254712345678"

    @Before fun startServer() { System.setProperty("famchat.botUrl", server.start()) }
    @After fun stopServer() = server.stop()

    /**
     * Polls for up to 10000 ms until at least one node's text matches, or only contains the text
     * when substring is set; on timeout waitUntil throws and the test fails.
     */
    fun waitFor(text: String, substring: Boolean = false) =
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Replaces the whole content of the field, so typing into the same field twice leaves only the
     * second text.
     */
    fun type(label: String, text: String) = rule.onNodeWithText(label).performTextReplacement(text)
    /**
     * Waits first because the target may only appear after async work; onNodeWithText then fails
     * if more than one node has this text.
     */
    fun click(text: String) { waitFor(text); rule.onNodeWithText(text).performClick() }

    fun requestCode(phone: String = "0712345678") {
        type("Phone number", phone); click("Send code"); waitFor("Code sent to", substring = true)
    }

    fun signIn(username: String = "alice", name: String = "Alice") {
        requestCode()
        // The !! fails the test at once if the server issued no code for myPhone.
        type("Code", server.lastCode(myPhone)!!); click("Verify"); waitFor("Your profile")
        // Waiting for the greeting confirms that the profile was saved before the caller goes on.
        type("Username", username); type("Display name", name); click("Save"); waitFor("Hi, $name")
    }

    /**
     * Adds a user without going through the UI; getOrThrow turns a failed Result into an
     * exception.
     */
    fun user(phone: String, username: String, name: String) = runBlocking { repo.register(phone, username, name).getOrThrow() }
    fun group(name: String, byPhone: String, byName: String): Group =
        runBlocking { repo.createGroup(name, "About $name", byPhone, byName).getOrThrow() }
    fun join(g: Group, phone: String, name: String) = runBlocking { repo.joinGroup(g.inviteCode, phone, name).getOrThrow() }
}
