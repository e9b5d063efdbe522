/*
 * Exposes the stored widget timers as LiveData and runs writes to them on background coroutines.
 * The repository wraps the singleton database's widgetTimer accessor. Each write is launched on
 * Dispatchers.IO in viewModelScope, so it is cancelled when the view model is cleared.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.qualaro.robin.kotlin.data.database.RobinDatabase
import app.repository.WidgetTimerRepository
import app.entity.WidgetTimer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class WidgetTimerViewModel(application: Application) : AndroidViewModel(application) {
    private val repository: WidgetTimerRepository = WidgetTimerRepository(RobinDatabase.getInstance(application).widgetTimer())
    val widgetTimers: LiveData<List<WidgetTimer>> = repository.widgetTimers
    /**
     * Returns the Job so a caller can wait for or cancel the write.
     */
    fun insertAll(widgetTimer : List<WidgetTimer>) : Job {
        return viewModelScope.launch(Dispatchers.IO) {
            repository.insertAll(widgetTimer)
        }
    }
    fun insert(widgetTimer: WidgetTimer) : Job {
        return viewModelScope.launch(Dispatchers.IO) {
            repository.saveWidgetTimer(widgetTimer)
        }
    }

    fun deleteAll() : Job {
       return viewModelScope.launch (Dispatchers.IO){
            repository.deleteAll()
        }
    }
}
