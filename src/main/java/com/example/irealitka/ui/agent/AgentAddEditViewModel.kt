/*
 * Holds the add/edit agent form as Compose-observable properties that the screen reads and writes
 * directly. loadAgent fills these fields from the repository, and saveAgent turns them into an
 * AgentEntity. saveAgent then inserts or updates that entity, enqueues a one-off SyncWorker
 * request and finally calls the caller's callback.
 */
package com.example.irealitka.ui.agent

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.example.irealitka.IRealitkaApp
import com.example.irealitka.data.local.entity.AgentEntity
import com.example.irealitka.data.repository.AgentRepository
import com.example.irealitka.util.EmailSender
import com.example.irealitka.worker.SyncWorker
import kotlinx.coroutines.launch

class AgentAddEditViewModel(
    private val repository: AgentRepository,
    private val app: IRealitkaApp
) : ViewModel() {

    var name by mutableStateOf("")
    var email by mutableStateOf("")
    var phone by mutableStateOf("")
    var bio by mutableStateOf("")
    var photoUrl by mutableStateOf<String?>(null)

    /**
     * This runs asynchronously, so the fields change only after the lookup finishes; if no agent
     * has this id, the fields keep their current values.
     */
    fun loadAgent(id: Long) {
        viewModelScope.launch {
            val agent = repository.getAgentById(id)
            agent?.let {
                name = it.name
                email = it.email
                phone = it.phone
                bio = it.bio
                photoUrl = it.photoUrl
            }
        }
    }

    fun saveAgent(id: Long?, onSuccess: () -> Unit) {
        viewModelScope.launch {
            // A null or -1 id marks a new agent
            val isNew = (id == null || id == -1L)
            // The !! cannot throw here, because isNew is false only when id is non-null; e.g. id 7
            // updates agent 7, while null or -1 both insert with id 0.
            val actualId = if (isNew) 0L else id!!
            val newAgent = AgentEntity(
                id = actualId,
                name = name,
                email = email,
                phone = phone,
                bio = bio,
                photoUrl = photoUrl
            )
            if (isNew) {
                repository.insertAgent(newAgent)
                // Credentials go out only for new agents, after the insert returns, using the name
                // and email currently in the form.
                EmailSender.sendCredentials(name, email, "Agent")
            } else {
                repository.updateAgent(newAgent)
            }
            triggerSync()
            // onSuccess runs inside the coroutine after the sync is enqueued, so it is skipped if
            // any earlier step throws.
            onSuccess()
        }
    }

    private fun triggerSync() {
        val syncRequest = OneTimeWorkRequest.Builder(SyncWorker::class.java).build()
        WorkManager.getInstance(app).enqueue(syncRequest)
    }
}
