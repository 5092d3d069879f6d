/*
 * Backs an add-or-edit form for a property. Compose state fields hold the form values,
 * loadProperty fills them from the repository, and saveProperty builds a PropertyEntity from them,
 * inserts or updates it, queues a one-time SyncWorker and then calls back. currentPropertyId
 * decides between insert and update. getCurrentLocation writes the coordinates and then
 * reverse-geocodes them into the address.
 */
package com.example.irealitka.ui.property

import android.app.Application
import android.location.Geocoder
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.example.irealitka.data.local.entity.AgentEntity
import com.example.irealitka.data.local.entity.PropertyEntity
import com.example.irealitka.data.repository.AgentRepository
import com.example.irealitka.data.repository.PropertyRepository
import com.example.irealitka.worker.SyncWorker
import com.google.android.gms.location.LocationServices
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

class PropertyAddEditViewModel(
    application: Application,
    private val propertyRepository: PropertyRepository,
    private val agentRepository: AgentRepository
) : AndroidViewModel(application) {

    /**
     * These fields are Compose state, so writes from coroutines or listeners recompose any screen
     * reading them.
     */
    var address by mutableStateOf("")
    var price by mutableStateOf("")
    var layout by mutableStateOf("")
    var landLayout by mutableStateOf("")
    var description by mutableStateOf("")
    var agentId by mutableStateOf<Long?>(null)
    /**
     * Coordinates stay 0.0 and are saved as they are unless loaded or located.
     */
    var latitude by mutableStateOf(0.0)
    var longitude by mutableStateOf(0.0)
    var mediaUrls by mutableStateOf<List<String>>(emptyList())
    
    /**
     * A value of 0 marks a new property; only loadProperty changes it.
     */
    private var currentPropertyId: Long = 0L

    private val _agents = MutableStateFlow<List<AgentEntity>>(emptyList())
    val agents: StateFlow<List<AgentEntity>> = _agents

    /**
     * Collects for the ViewModel's lifetime, and each emission replaces the whole list.
     */
    init {
        viewModelScope.launch {
            agentRepository.getAllAgents().collect { list ->
                _agents.value = list
            }
        }
    }

    fun loadProperty(id: Long) {
        // The value -1 leaves currentPropertyId at 0, so a later save inserts.
        if (id == -1L) return
        // This is set before the lookup finishes, so an early save already counts as an update of
        // this id.
        currentPropertyId = id
        viewModelScope.launch {
            val property = propertyRepository.getPropertyById(id)
            // If no row matches, the fields keep their values but the id stays set, so saving
            // calls update.
            property?.let { p ->
                address = p.address
                price = p.price.toString()
                layout = p.layout
                landLayout = p.landLayout
                description = p.description
                agentId = p.agentId
                latitude = p.latitude
                longitude = p.longitude
                mediaUrls = p.mediaUrls
            }
        }
    }

    fun saveProperty(onSuccess: () -> Unit) {
        viewModelScope.launch {
            val property = PropertyEntity(
                id = currentPropertyId,
                address = address,
                price = price.toDoubleOrNull() ?: 0.0,
                layout = layout,
                landLayout = landLayout,
                description = description,
                agentId = agentId ?: 0L,
                latitude = latitude,
                longitude = longitude,
                mediaUrls = mediaUrls
            )
            if (currentPropertyId == 0L) {
                propertyRepository.insertProperty(property)
            } else {
                propertyRepository.updateProperty(property)
            }
            // The sync is queued only after the repository call returns, and onSuccess runs in
            // viewModelScope on the main thread.
            triggerSync()
            onSuccess()
        }
    }

    private fun triggerSync() {
        // Plain enqueue without unique work, so every save adds another sync request.
        val syncRequest = OneTimeWorkRequest.Builder(SyncWorker::class.java).build()
        WorkManager.getInstance(getApplication<Application>()).enqueue(syncRequest)
    }

    fun getCurrentLocation() {
        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(getApplication<Application>())
        // Without permission, lastLocation throws SecurityException; a null location, when none is
        // cached, changes nothing.
        try {
            fusedLocationClient.lastLocation.addOnSuccessListener { location ->
                location?.let {
                    latitude = it.latitude
                    longitude = it.longitude
                    // The coordinates update at once, while the address is replaced later by the
                    // coroutine.
                    reverseGeocode(it.latitude, it.longitude)
                }
            }
        } catch (e: SecurityException) {
            // Without location permission the current values are kept
        }
    }

    private fun reverseGeocode(lat: Double, lon: Double) {
        val geocoder = Geocoder(getApplication(), Locale.getDefault())
        viewModelScope.launch {
            try {
                // Only one result is requested, and its first address line replaces any typed address.
                // The lookup may go over the network, so it blocks the IO dispatcher, not the main thread.
                val addresses = withContext(Dispatchers.IO) { geocoder.getFromLocation(lat, lon, 1) }
                if (!addresses.isNullOrEmpty()) {
                    address = addresses[0].getAddressLine(0)
                }
            } catch (e: Exception) {
                // Geocoding failures leave the address unchanged
            }
        }
    }

    fun addPhoto(url: String) {
        // This reassigns a new list instead of mutating the old one, so the state change is
        // observed; duplicate URLs are kept.
        mediaUrls = mediaUrls + url
    }
}
