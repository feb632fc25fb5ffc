/*
 * Runs the add-member HTTP request on the IO dispatcher, so callers suspend instead of blocking
 * their own thread.
 */
package com.mivenia.famchat.auth

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun AuthRepository.addGroupMemberRemote(
    groupId: String,
    phone: String,
    displayName: String,
    adminPhone: String
): Result<Group> = withContext(Dispatchers.IO) { addGroupMemberRequest(groupId, phone, displayName, adminPhone) }
