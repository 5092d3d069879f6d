/*
 * Exposes every agent as a StateFlow for the list screen and deletes agents on request, queuing a
 * one-off SyncWorker run after each deletion.
 */
package com.example.irealitka.ui.agent

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.example.irealitka.IRealitkaApp
import com.example.irealitka.data.local.entity.AgentEntity
import com.example.irealitka.data.repository.AgentRepository
import com.example.irealitka.worker.SyncWorker
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class AgentListViewModel(
    private val repository: AgentRepository,
    private val app: IRealitkaApp
) : ViewModel() {

    /**
     * Starts as an empty list; collection of the repository flow stops five seconds after the last
     * subscriber leaves, so brief gaps keep it running.
     */
    val agents: StateFlow<List<AgentEntity>> = repository.getAllAgents()
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = emptyList<AgentEntity>()
        )

    fun deleteAgent(agent: AgentEntity) {
        viewModelScope.launch {
            repository.deleteAgent(agent)
            // Enqueued only after the delete has finished, so the sync sees the deletion.
            triggerSync()
        }
    }

    private fun triggerSync() {
        val syncRequest = OneTimeWorkRequest.Builder(SyncWorker::class.java).build()
        WorkManager.getInstance(app).enqueue(syncRequest)
    }
}
