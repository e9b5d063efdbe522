/*
 * Holds screen state and a loading flag as observable LiveData; both start with no value.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.model.ScreenState

class StatusViewModel : ViewModel() {
    val data = MutableLiveData<ScreenState>()
    val loading = MutableLiveData<Boolean>()
}
