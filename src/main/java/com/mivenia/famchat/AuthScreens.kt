/*
 * Stateless sign-in screens: phone entry, code verification with a resend countdown, and
 * first-time profile setup. Each takes its field values, error text and loading flag from the
 * caller and reports edits and button taps back through callbacks, so all state lives in
 * FamChatApp. FamScreen, FamField, FamError and FamButton give the three screens the same layout
 * and behaviour.
 */
package com.mivenia.famchat

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.mivenia.famchat.ui.theme.MiveniaGreenLight
import com.mivenia.famchat.ui.theme.MiveniaTextSecondary

@Composable
fun PhoneScreen(
    phoneNumber: String,
    onPhoneChange: (String) -> Unit,
    error: String?,
    onSendOTP: () -> Unit,
    loading: Boolean
) {
    // No onBack is passed, so the phone screen has no Back button; it is the first step.
    FamScreen("FamChat") {
        Text("Enter your phone number to sign in", color = MiveniaTextSecondary)
        Spacer(Modifier.height(12.dp))
        FamField("Phone number", phoneNumber, onPhoneChange)
        FamError(error)
        Spacer(Modifier.height(12.dp))
        FamButton("Send code", onSendOTP, loading)
    }
}

@Composable
fun OTPScreen(
    phone: String,
    otp: String,
    onOTPChange: (String) -> Unit,
    error: String?,
    loading: Boolean,
    resendTimerSeconds: Int,
    onVerify: () -> Unit,
    onResendOTP: () -> Unit,
    onBack: () -> Unit
) {
    FamScreen("Verification", onBack) {
        Text("Code sent to $phone", color = MiveniaTextSecondary)
        Spacer(Modifier.height(12.dp))
        FamField("Code", otp, onOTPChange)
        FamError(error)
        Spacer(Modifier.height(12.dp))
        FamButton("Verify", onVerify, loading)
        // Resend unlocks once the countdown reaches zero or below: at 12 the button is disabled
        // and reads "Resend in 12s", and at 0 it is enabled and reads "Resend code".
        val canResend = resendTimerSeconds <= 0
        TextButton(onClick = onResendOTP, enabled = canResend) {
            Text(
                if (canResend) "Resend code" else "Resend in ${resendTimerSeconds}s",
                color = if (canResend) MiveniaGreenLight else MiveniaTextSecondary
            )
        }
    }
}

@Composable
fun ProfileSetupScreen(
    username: String,
    displayName: String,
    onUsernameChange: (String) -> Unit,
    onDisplayNameChange: (String) -> Unit,
    error: String?,
    loading: Boolean,
    onSave: () -> Unit
) {
    // Like the phone screen, this one is built without onBack and so has no Back button.
    FamScreen("Your profile") {
        FamField("Username", username, onUsernameChange)
        Spacer(Modifier.height(8.dp))
        FamField("Display name", displayName, onDisplayNameChange)
        FamError(error)
        Spacer(Modifier.height(12.dp))
        FamButton("Save", onSave, loading)
    }
}
