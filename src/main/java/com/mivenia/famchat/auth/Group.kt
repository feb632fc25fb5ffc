/*
 * Immutable records for a group and its members; as data classes they compare, print and copy by
 * every field.
 */
package com.mivenia.famchat.auth

data class Group(
    val id: String,
    val name: String,
    val description: String,
    val inviteCode: String,
    val createdBy: String,
    val members: List<GroupMember>
)

data class GroupMember(
    val phone: String,
    val displayName: String,
    val isAdmin: Boolean
)
