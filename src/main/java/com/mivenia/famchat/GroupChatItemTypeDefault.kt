package com.mivenia.famchat

// Default lazy-list content-type selector: every item gets the same (null) content type
object GroupChatItemTypeDefault : (Any?) -> Nothing? { override fun invoke(it: Any?) = null }
