/*
 * Holds the search keyword that the search screen observes and updates.
 */
package live.kuaidian.tv.ui.search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SearchViewModel : ViewModel() {

    val searchKeyword = MutableLiveData<String>()
}
