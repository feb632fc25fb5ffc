package com.mivenia.famchat

import android.util.Log
import androidx.compose.runtime.MutableState
import com.mivenia.famchat.auth.AuthRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ResendOtpAction(
    private val scope: CoroutineScope,
    private val authRepo: AuthRepository,
    private val phoneNumberState: MutableState<String>,
    private val resendTimerState: MutableState<Int>
) : () -> Unit {
    /**
     * The timer restarts at 60 only if sendOTP succeeds; on a failed result it is left as is, and
     * an exception is only logged.
     */
    override fun invoke() { scope.launch { try { if (authRepo.sendOTP(phoneNumberState.value).isSuccess) resendTimerState.value = 60 } catch (e: Exception) { Log.e("FamChat", "resend crash", e) } } }
}
