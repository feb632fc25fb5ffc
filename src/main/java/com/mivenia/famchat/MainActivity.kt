/*
 * Activity entry point whose only work is to set FamChatApp as the Compose content.
 */
package com.mivenia.famchat

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { FamChatApp() }
    }
}
