/*
 * Each call suspends for one second, then lowers the shared countdown by one. At zero, further
 * calls only wait, so the value never goes negative.
 */
package com.mivenia.famchat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * One step of the OTP resend countdown:
 *   1. delay(1000L)
 *   2. if (resendTimer > 0) resendTimer = resendTimer - 1
 */
internal class ResendTimerTicker(
    private val resendTimer: MutableState<Int>,
) {
    suspend fun tick() {
        delay(1000)
        if (resendTimer.value > 0) resendTimer.value = resendTimer.value - 1
    }
}
