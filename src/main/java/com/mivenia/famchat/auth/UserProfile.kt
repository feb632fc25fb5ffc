/*
 * Immutable user profile value; every field has a default, so an instance can be built with no
 * arguments.
 */
package com.mivenia.famchat.auth

data class UserProfile(
    val phone: String = "",
    val username: String = "",
    val displayName: String = "",
    val about: String = "Hey there! I am using Mivenia FamChat",
    val verified: Boolean = false,
    val banned: Boolean = false
)
