/*
 * Runs the app once for inspection and asserts nothing. It starts BotServer on a free loopback
 * port, sets famchat.botUrl and gathers the Text values of every semantics node in the unmerged
 * tree. It prints them one per line and then stops the server. JUnit applies the rule before the
 * test body runs, so MainActivity is already launched when the property is set.
 */
package com.mivenia.famchat

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.mivenia.famchat.stubs.BotServer
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app in its host here (README: mvn -q test -Dtest=AppHost): the bot server stand-in
 * on a free local port, and MainActivity under Robolectric pointed at it; prints the first screen.
 */
@RunWith(RobolectricTestRunner::class)
class AppHost {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun run() {
        val server = BotServer()
        val url = server.start()
        System.setProperty("famchat.botUrl", url)
        // The matcher accepts every node, and the unmerged tree lists texts inside merged parents
        // separately; a node with no Text property adds nothing.
        val texts = rule.onAllNodes(SemanticsMatcher("any node") { true }, useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { node -> node.config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text } }
        println("Mivenia FamChat (bot server stand-in at $url) shows:\n" + texts.joinToString("\n") { "  $it" })
        server.stop()
    }
}
