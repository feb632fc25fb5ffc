package com.mivenia.famchat

import com.mivenia.famchat.auth.UserProfile

/** The app's own verified account, whose chat opens with the greeting and answers automatically. */
internal val miveniaOfficial = UserProfile(
    username = "mivenia_famchat",
    displayName = "Mivenia FamChat",
    about = "The official Mivenia FamChat account",
    verified = true
)
