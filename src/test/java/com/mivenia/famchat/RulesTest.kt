/*
 * Checks the phone-number rules directly and one failure path through the UI. The format test
 * calls SendOtpAction on a scope that is already cancelled and reads the error state it sets.
 * normPhone is checked against fixed input and output pairs. The last test starts a server and
 * stops it at once, so the published URL points at a port where nothing listens.
 */
package com.mivenia.famchat

import androidx.compose.runtime.mutableStateOf
import com.mivenia.famchat.auth.AuthRepository
import com.mivenia.famchat.stubs.BotServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import org.junit.Assert.assertEquals
import org.junit.Test

/** The rules that the sign-in jobs rest on, and what the app shows when the server is away. */
class RulesTest : AppDriver() {
    @Test fun phoneFormatsAcceptedAndRefused() {
        // The scope is cancelled, so only the format check runs and no request is sent.
        fun errorFor(phone: String): String? {
            val error = mutableStateOf<String?>(null)
            SendOtpAction(CoroutineScope(Job().apply { cancel() }), mutableStateOf(phone), error, mutableStateOf(false),
                repo, mutableStateOf(0), mutableStateOf(Screen.PHONE)).invoke()
            return error.value
        }
        // Accepted forms: the 07 and 01 prefixes, both 254 forms, the bare nine digits, and the
        // same numbers with punctuation and spaces.
        for (ok in listOf("0712345678", "0112345678", "254712345678", "254112345678", "712345678", "+254 (712) 345-678"))
            // The first argument is the assertion message, so a failure names the input.
            assertEquals(ok, null, errorFor(ok))
        // Refused forms: empty input, an 08 prefix, nine or eleven digits, a short 254 form, a
        // bare 8 start and letters.
        for (bad in listOf("", "0812345678", "071234567", "07123456789", "2547123456", "812345678", "07123abcde"))
            assertEquals(bad, "Enter valid number: 07XXXXXXXX or 2547XXXXXXXX", errorFor(bad))
    }

    @Test fun normPhoneGivesThe254Form() {
        val forms = mapOf("0712345678" to "254712345678", "712345678" to "254712345678", "0112345678" to "254112345678",
            "112345678" to "254112345678", "+254 712-345 678" to "254712345678", "254712345678" to "254712345678")
        forms.forEach { (given, norm) -> assertEquals(given, norm, AuthRepository().normPhone(given)) }
    }

    @Test fun unreachableServerShowsNetworkError() {
        val gone = BotServer()
        // The server is stopped right after it starts, so the request is expected to fail with a
        // network error.
        System.setProperty("famchat.botUrl", gone.start()); gone.stop()
        type("Phone number", "0712345678"); click("Send code")
        waitFor("Network error:", substring = true)
    }
}
