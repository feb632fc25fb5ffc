package com.mivenia.famchat

// Default lazy-list key selector: items get no explicit key
object GroupChatItemKeyDefault : (Any?) -> Nothing? { override fun invoke(it: Any?) = null }
