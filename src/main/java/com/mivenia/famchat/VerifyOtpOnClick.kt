/*
 * Submits the entered code and drives the OTP screen through the shared loading, error and screen
 * states. Both the result branch and the exception branch reset loading, so a finished attempt
 * never leaves the spinner on.
 */
package com.mivenia.famchat

import android.util.Log
import androidx.compose.runtime.MutableState
import com.mivenia.famchat.auth.AuthRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * onClick handler for the Verify button on OTP screen.
 *
 *   • guard (only proceed if 6 digits)
 *   • set loading + clear error
 *   • launch coroutine calling authRepo.verifyOTP(phone, otpCode)
 *   • on success:  set loading=false, transition to PROFILE_SETUP
 *   • on failure:  set loading=false, show error message
 *   • on exception: same but with "Network error: ..." prefix and Log.e
 */
internal class VerifyOtpOnClick(
    private val scope: CoroutineScope,
    private val otpCode: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val authRepo: AuthRepository,
    private val phoneNumber: MutableState<String>,
    private val screen: MutableState<Screen>,
) : () -> Unit {
    override fun invoke() {
        // Only the length is checked; a 5-character code sets the error and starts no request.
        if (otpCode.value.length == 6) {
            // Clearing the error hides a message from an earlier attempt while this one runs.
            loading.value = true; error.value = null
            scope.launch {
                try {
                    val r = authRepo.verifyOTP(phoneNumber.value, otpCode.value)
                    loading.value = false
                    // A failed Result with a null message falls back to "Invalid code".
                    if (r.isSuccess) { screen.value = Screen.PROFILE_SETUP }
                    else error.value = r.exceptionOrNull()?.message ?: "Invalid code"
                } catch (e: Exception) {
                    // Only exceptions thrown by verifyOTP, not failures returned as a Result, land
                    // here.
                    Log.e("FamChat", "verifyOTP crash", e); loading.value = false
                    error.value = "Network error: ${e.message ?: "unknown"}"
                }
            }
        } else error.value = "Enter 6-digit code"
    }
}
