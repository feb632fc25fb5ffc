/*
 * Requests an OTP for the current phone number and updates the UI state from the result. Loading
 * is cleared on every outcome. On success it sets the resend timer to 60 and moves to the OTP
 * screen. A failed result or a thrown exception sets an error message instead.
 */
package com.mivenia.famchat

import android.util.Log
import androidx.compose.runtime.MutableState
import com.mivenia.famchat.auth.AuthRepository

// Coroutine helper for sending OTP with safe error handling
internal class SendOtpCoroutine(
    private val authRepo: AuthRepository,
    private val phoneNumber: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val resendTimer: MutableState<Int>,
    private val screen: MutableState<Screen>,
    private val error: MutableState<String?>
) {
    suspend operator fun invoke() {
        try {
            val r = authRepo.sendOTP(phoneNumber.value)
            loading.value = false
            if (r.isSuccess) {
                resendTimer.value = 60
                screen.value = Screen.OTP
            } else {
                // Uses the failure's own message when it has one.
                error.value = r.exceptionOrNull()?.message ?: "Failed to send OTP"
            }
        } catch (e: Exception) {
            // A thrown exception is logged and then shown as a network error.
            Log.e("FamChat", "sendOTP crash", e)
            loading.value = false
            error.value = "Network error: ${e.message ?: "unknown"}"
        }
    }
}
