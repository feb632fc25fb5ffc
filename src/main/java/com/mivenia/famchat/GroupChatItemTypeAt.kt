/*
 * Maps an index to its item's content type via the given function.
 */
package com.mivenia.famchat

class GroupChatItemTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(idx: Int) = contentType(items[idx])
}
