/*
 * Holds the current user's uuid as observable, mutable LiveData on this ViewModel.
 */
package live.kuaidian.tv.ui.profile.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ProfileViewModel : ViewModel() {

    /**
     * 当前用户 uuid
     **/
    val currentUserUuid = MutableLiveData<String>()
}
