/*
 * Shared building blocks for every screen: the page frame with its top bar, the themed text field
 * and button, error text, verified badge, chat bubble and message input bar. Screens place their
 * content inside FamScreen, whose ColumnScope lets them use weight(1f) for lists, and compose the
 * other pieces within it. All colours come from the theme constants.
 */
package com.mivenia.famchat

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mivenia.famchat.ui.theme.MiveniaBubbleIn
import com.mivenia.famchat.ui.theme.MiveniaBubbleOut
import com.mivenia.famchat.ui.theme.MiveniaDark
import com.mivenia.famchat.ui.theme.MiveniaDarkBar
import com.mivenia.famchat.ui.theme.MiveniaGreen
import com.mivenia.famchat.ui.theme.MiveniaGreenLight
import com.mivenia.famchat.ui.theme.MiveniaRed
import com.mivenia.famchat.ui.theme.MiveniaTextPrimary
import com.mivenia.famchat.ui.theme.MiveniaTextSecondary

/** Full-screen dark page: a top bar (title, optional "Back", optional actions) above the content. */
@Composable
internal fun FamScreen(
    title: String,
    onBack: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
    content: @Composable ColumnScope.() -> Unit
) {
    // contentColor makes primary text the default for anything inside that sets no colour of its
    // own.
    Surface(Modifier.fillMaxSize(), color = MiveniaDark, contentColor = MiveniaTextPrimary) {
        Column(Modifier.fillMaxSize()) {
            Row(
                Modifier.fillMaxWidth().background(MiveniaDarkBar).padding(horizontal = 8.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Back appears only when onBack is given, so first-step screens omit it.
                if (onBack != null) TextButton(onClick = onBack) { Text("Back", color = MiveniaGreenLight) }
                // weight(1f) gives the title all the width not used by Back and the actions,
                // pushing the actions to the right edge.
                Text(
                    title, Modifier.weight(1f).padding(8.dp),
                    color = MiveniaTextPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold
                )
                actions()
            }
            // Content fills what is left below the bar, with 12dp padding; its ColumnScope is
            // where callers' weight(1f) lists stretch.
            Column(Modifier.fillMaxSize().padding(12.dp), content = content)
        }
    }
}

@Composable
internal fun FamField(label: String, value: String, onChange: (String) -> Unit, modifier: Modifier = Modifier.fillMaxWidth()) {
    // The field is fully controlled: it shows value and reports each edit through onChange, so the
    // text changes only when the caller updates value. Border, label and cursor turn light green
    // when focused and fall back to the secondary colour otherwise.
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(label) },
        modifier = modifier,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = MiveniaTextPrimary,
            unfocusedTextColor = MiveniaTextPrimary,
            focusedBorderColor = MiveniaGreenLight,
            unfocusedBorderColor = MiveniaTextSecondary,
            focusedLabelColor = MiveniaGreenLight,
            unfocusedLabelColor = MiveniaTextSecondary,
            cursorColor = MiveniaGreenLight
        )
    )
}

/** Green action button; while loading it is disabled and shows a small spinner beside its label. */
@Composable
internal fun FamButton(text: String, onClick: () -> Unit, loading: Boolean = false, modifier: Modifier = Modifier.fillMaxWidth()) {
    // enabled is the negation of loading, so taps are ignored while a call runs.
    Button(
        onClick = onClick,
        enabled = !loading,
        modifier = modifier,
        colors = ButtonDefaults.buttonColors(containerColor = MiveniaGreen, contentColor = Color.White)
    ) {
        if (loading) {
            // A 16dp spinner with a 2dp stroke and an 8dp gap comes before the label.
            CircularProgressIndicator(Modifier.size(16.dp), color = MiveniaTextPrimary, strokeWidth = 2.dp)
            Spacer(Modifier.width(8.dp))
        }
        Text(text)
    }
}

@Composable
internal fun FamError(error: String?) {
    // Null, empty and blank errors all render nothing, so setting error to null hides the message.
    if (!error.isNullOrBlank()) Text(error, color = MiveniaRed, modifier = Modifier.padding(vertical = 4.dp))
}

@Composable
internal fun VerifiedBadge() {
    // contentDescription lets screen readers announce the badge.
    Image(painterResource(R.drawable.verified), contentDescription = "Verified", modifier = Modifier.size(16.dp))
}

/** One chat message: own messages on the right in the outgoing colour, others on the left. */
@Composable
internal fun FamBubble(sender: String, text: String, own: Boolean) {
    // The full-width Box lets contentAlignment push the bubble to either edge.
    Box(
        Modifier.fillMaxWidth().padding(vertical = 4.dp),
        contentAlignment = if (own) Alignment.CenterEnd else Alignment.CenterStart
    ) {
        // Bubbles are capped at 280dp wide, so long messages wrap instead of spanning the row.
        Column(
            Modifier.widthIn(max = 280.dp)
                .background(if (own) MiveniaBubbleOut else MiveniaBubbleIn, RoundedCornerShape(8.dp))
                .padding(8.dp)
        ) {
            // The sender's name sits above the text in small green type.
            Text(sender, color = MiveniaGreenLight, fontSize = 12.sp)
            Text(text, color = MiveniaTextPrimary)
        }
    }
}

/** The "Message" field with a "Send" button beside it. */
@Composable
internal fun FamInputBar(text: String, onChange: (String) -> Unit, onSend: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) lets the field take all the width left after the button.
        FamField("Message", text, onChange, Modifier.weight(1f))
        Spacer(Modifier.width(8.dp))
        // Passing Modifier replaces FamButton's full-width default, so Send is only as wide as its
        // label.
        FamButton("Send", onSend, modifier = Modifier)
    }
}
