package com.JalbeRia.mobile.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.JalbeRia.mobile.config.ApiConfigManager
import com.JalbeRia.mobile.domain.model.HealthCheckResult
import com.JalbeRia.mobile.domain.repository.SystemHealthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch

/** Null results mean the check has not answered yet. */
data class SystemStatus(val backend: HealthCheckResult? = null, val database: HealthCheckResult? = null)

@HiltViewModel
class DashboardViewModel @Inject constructor(
    private val apiConfigManager: ApiConfigManager,
    private val systemHealthRepository: SystemHealthRepository
) : ViewModel() {

    val showTutorial: StateFlow<Boolean> = apiConfigManager.showTutorialFlow

    private val _status = MutableStateFlow(SystemStatus())
    val status: StateFlow<SystemStatus> = _status.asStateFlow()
    private var refreshJob: Job? = null

    init {
        refreshStatus()
    }

    fun dismissTutorial() {
        viewModelScope.launch { apiConfigManager.dismissTutorial() }
    }

    /** A new refresh cancels the one in flight, so a slow answer from an older server URL never wins. */
    fun refreshStatus() {
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            // Old results are cleared so the screen says the check is running.
            _status.value = SystemStatus()
            // Both checks start before either await, so the wait is that of the slower one.
            val backend = async { systemHealthRepository.checkBackend() }
            val database = async { systemHealthRepository.checkSqlDatabase() }
            _status.value = SystemStatus(backend.await(), database.await())
        }
    }
}
