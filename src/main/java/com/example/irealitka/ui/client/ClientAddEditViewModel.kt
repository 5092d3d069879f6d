/*
 * Holds the fields of a client form as Compose state and saves them as a new or updated client.
 * loadClient fills the fields from the repository for an existing client. saveClient reads
 * whatever the fields hold when it runs. The lists of all properties and all agents are exposed as
 * StateFlows next to the form. After each save, the view model enqueues a one-time SyncWorker job
 * and then calls the caller's callback.
 */
package com.example.irealitka.ui.client

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.example.irealitka.IRealitkaApp
import com.example.irealitka.data.local.entity.AgentEntity
import com.example.irealitka.data.local.entity.ClientEntity
import com.example.irealitka.data.local.entity.PropertyEntity
import com.example.irealitka.data.repository.AgentRepository
import com.example.irealitka.data.repository.ClientRepository
import com.example.irealitka.data.repository.PropertyRepository
import com.example.irealitka.util.EmailSender
import com.example.irealitka.worker.SyncWorker
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ClientAddEditViewModel(
    private val clientRepository: ClientRepository,
    private val propertyRepository: PropertyRepository,
    private val agentRepository: AgentRepository,
    private val app: IRealitkaApp
) : ViewModel() {

    /**
     * Each field is backed by Compose state, so UI that reads it recomposes when it changes.
     */
    var name by mutableStateOf("")
    var email by mutableStateOf("")
    var phone by mutableStateOf("")
    var interestPropertyId by mutableStateOf<Long?>(null)
    var agentId by mutableStateOf<Long?>(null)
    var photoUrl by mutableStateOf<String?>(null)

    /**
     * The repository flow is collected only while there are subscribers, plus 5000 ms after the
     * last one leaves; the list reads empty until the first emission.
     */
    val properties: StateFlow<List<PropertyEntity>> = propertyRepository.getAllProperties()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
        
    val agents: StateFlow<List<AgentEntity>> = agentRepository.getAllAgents()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Runs asynchronously: if no client has this id, the fields stay unchanged, and any edits made
     * before the lookup returns are overwritten.
     */
    fun loadClient(id: Long) {
        viewModelScope.launch {
            val client = clientRepository.getClientById(id)
            if (client != null) {
                name = client.name
                email = client.email
                phone = client.phone
                interestPropertyId = client.interestPropertyId
                agentId = client.agentId
                photoUrl = client.photoUrl
            }
        }
    }

    fun saveClient(id: Long?, onSuccess: () -> Unit) {
        viewModelScope.launch {
            // Both null and -1 mean a new client; for example id = 7 updates client 7, while id =
            // -1 builds an entity with id 0 and inserts it.
            val isNew = id == null || id == -1L
            val client = ClientEntity(
                id = if (isNew) 0 else id!!,
                name = name,
                email = email,
                phone = phone,
                interestPropertyId = interestPropertyId,
                agentId = agentId,
                photoUrl = photoUrl
            )
            if (isNew) {
                clientRepository.insertClient(client)
                // The credentials email goes out only for newly inserted clients, and only after
                // the insert returns.
                EmailSender.sendCredentials(name, email, "Klient")
                triggerSync()
                // onSuccess runs inside the coroutine, so it is skipped if the insert or the email
                // call throws.
                onSuccess()
            } else {
                clientRepository.updateClient(client)
                triggerSync()
                onSuccess()
            }
        }
    }

    /**
     * Each call enqueues a separate one-time request with no uniqueness, so repeated saves queue
     * several sync jobs.
     */
    private fun triggerSync() {
        val syncRequest = OneTimeWorkRequestBuilder<SyncWorker>().build()
        WorkManager.getInstance(app).enqueue(syncRequest)
    }
}
