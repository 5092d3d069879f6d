/*
 * Exposes all clients as a StateFlow for a list screen and deletes a given client. Each deletion
 * enqueues a one-time SyncWorker job.
 */
package com.example.irealitka.ui.client

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.example.irealitka.IRealitkaApp
import com.example.irealitka.data.local.entity.ClientEntity
import com.example.irealitka.data.repository.ClientRepository
import com.example.irealitka.worker.SyncWorker
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ClientListViewModel(
    private val repository: ClientRepository,
    private val app: IRealitkaApp
) : ViewModel() {

    /**
     * The flow starts as an empty list and collects from the repository only while subscribed,
     * plus 5000 ms after the last subscriber leaves.
     */
    val clients: StateFlow<List<ClientEntity>> = repository.getAllClients()
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = emptyList()
        )

    fun deleteClient(client: ClientEntity) {
        viewModelScope.launch {
            repository.deleteClient(client)
            // The sync is queued only after the delete returns; if the delete throws, no sync is
            // enqueued.
            triggerSync()
        }
    }
    
    /**
     * Every call enqueues a new, independent sync job.
     */
    private fun triggerSync() {
        val syncRequest = OneTimeWorkRequestBuilder<SyncWorker>().build()
        WorkManager.getInstance(app).enqueue(syncRequest)
    }
}
