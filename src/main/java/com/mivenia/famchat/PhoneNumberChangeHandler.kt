/*
 * Stores each edited phone number and clears the error state, so an old error disappears as soon
 * as the user types.
 */
package com.mivenia.famchat

import androidx.compose.runtime.MutableState

class PhoneNumberChangeHandler(
    private val phoneNumber: MutableState<String>,
    private val error: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(it: String) {
        phoneNumber.value = it
        error.value = null
    }
}
