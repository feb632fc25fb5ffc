/*
 * Forwards each call to the onGroupInfo callback, adding no other behavior.
 */
package com.mivenia.famchat

class GroupInfoAction(
    private val onGroupInfo: () -> Unit
) : () -> Unit {
    override fun invoke() { onGroupInfo() }
}
