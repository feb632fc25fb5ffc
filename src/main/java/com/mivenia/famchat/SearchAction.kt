package com.mivenia.famchat

import android.util.Log

import androidx.compose.runtime.MutableState

import com.mivenia.famchat.auth.AuthRepository
import com.mivenia.famchat.auth.UserProfile

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SearchAction(
    private val scope: CoroutineScope,
    private val searchQuery: MutableState<String>,
    private val authRepo: AuthRepository,
    private val searchResults: MutableState<List<UserProfile>>
) : (String) -> Unit {
    override fun invoke(q: String) {
        // The query is stored at once. Earlier searches are not cancelled, but only the results for
        // the query still shown are kept.
        searchQuery.value = q
        scope.launch {
            try {
                // A failed result gives an empty list; exceptions are logged and keep the previous
                // results.
                val found = authRepo.searchUsers(q).getOrDefault(emptyList())
                if (searchQuery.value == q) searchResults.value = found
            } catch (e: Exception) { Log.e("FamChat", "search crash", e) }
        }
    }
}
