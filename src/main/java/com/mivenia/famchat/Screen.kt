/*
 * Defines twelve fixed screen identifiers, with declaration order setting each constant's ordinal.
 */
package com.mivenia.famchat

enum class Screen {
    PHONE, OTP, PROFILE_SETUP, MAIN, SEARCH, PROFILE_VIEW, CHAT,
    GROUPS, CREATE_GROUP, JOIN_GROUP, GROUP_CHAT, GROUP_INFO
}
