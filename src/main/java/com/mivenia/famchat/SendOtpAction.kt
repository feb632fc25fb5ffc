/*
 * Validates the entered phone number and, if it passes, sets loading, clears any error and starts
 * the OTP request in the given scope.
 */
package com.mivenia.famchat

import androidx.compose.runtime.MutableState
import com.mivenia.famchat.auth.AuthRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// SendOTP logic — validates phone, fires coroutine
internal class SendOtpAction(
    private val scope: CoroutineScope,
    private val phoneNumber: MutableState<String>,
    private val error: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val authRepo: AuthRepository,
    private val resendTimer: MutableState<Int>,
    private val screen: MutableState<Screen>
) : () -> Unit {
    override operator fun invoke() {
        // Strips spaces, plus signs, hyphens and brackets; for example "+254 712-345-678" becomes
        // "254712345678", which matches the 2547 pattern.
        val p = phoneNumber.value.trim().replace(Regex("[\\s+\\-()]"), "")
        // Accepted shapes are 07 or 01 plus 8 digits, 2547 or 2541 plus 8 digits, or 7 plus 8
        // digits.
        val valid = p.matches(Regex("07\\d{8}")) || p.matches(Regex("01\\d{8}")) ||
            p.matches(Regex("2547\\d{8}")) || p.matches(Regex("2541\\d{8}")) || p.matches(Regex("7\\d{8}"))
        if (!valid) { error.value = "Enter valid number: 07XXXXXXXX or 2547XXXXXXXX"; return }
        loading.value = true; error.value = null
        scope.launch {
            SendOtpCoroutine(authRepo, phoneNumber, loading, resendTimer, screen, error).invoke()
        }
    }
}
