/*
 * Maps a list index to its item's key via the given function.
 */
package com.mivenia.famchat

class GroupChatItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(idx: Int) = key(items[idx])
}
