package com.example.irealitka.ui.property

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.irealitka.data.repository.AgentRepository
import com.example.irealitka.data.repository.PropertyRepository

/**
 * The "Objekty" list: one card per property with address, price, layout and its agent's name;
 * a tap edits the property, the button adds a new one.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PropertyListScreen(
    propertyRepository: PropertyRepository,
    agentRepository: AgentRepository,
    onPropertyClick: (Long) -> Unit,
    onAddProperty: () -> Unit,
    onLogout: () -> Unit
) {
    val properties by remember(propertyRepository) { propertyRepository.getAllProperties() }.collectAsState(initial = emptyList())
    val agents by remember(agentRepository) { agentRepository.getAllAgents() }.collectAsState(initial = emptyList())

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Objekty") },
                actions = {
                    IconButton(onClick = onLogout) {
                        Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = "Odhlásit")
                    }
                }
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = onAddProperty) {
                Icon(Icons.Default.Add, contentDescription = "Přidat objekt")
            }
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            items(properties, key = { it.id }) { property ->
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onPropertyClick(property.id) }
                ) {
                    Column(Modifier.padding(16.dp)) {
                        Text(property.address, style = MaterialTheme.typography.titleMedium)
                        Text("Cena: ${property.price} Kč")
                        if (property.layout.isNotBlank()) Text("Dispozice: ${property.layout}")
                        agents.find { it.id == property.agentId }?.let { Text("Makléř: ${it.name}") }
                    }
                }
            }
        }
    }
}
