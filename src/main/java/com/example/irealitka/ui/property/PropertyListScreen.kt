/*
 * Shows properties straight from the repositories, without a view model, and joins each one to its
 * agent by id for the card text. These cards have no delete button.
 */
package com.example.irealitka.ui.property

import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import com.example.irealitka.data.repository.AgentRepository
import com.example.irealitka.data.repository.PropertyRepository
import com.example.irealitka.ui.components.ListCard
import com.example.irealitka.ui.components.ListScaffold

/**
 * The "Objekty" list: one card per property with address, price, layout and its agent's name;
 * a tap edits the property, the button adds a new one.
 */
@Composable
fun PropertyListScreen(
    propertyRepository: PropertyRepository,
    agentRepository: AgentRepository,
    onPropertyClick: (Long) -> Unit,
    onAddProperty: () -> Unit,
    onLogout: () -> Unit
) {
    // remember keyed on the repository keeps the same flow across recompositions, and both lists
    // start empty until the flows emit.
    val properties by remember(propertyRepository) { propertyRepository.getAllProperties() }.collectAsState(initial = emptyList())
    val agents by remember(agentRepository) { agentRepository.getAllAgents() }.collectAsState(initial = emptyList())

    ListScaffold("Objekty", "Přidat objekt", onAddProperty, onLogout) {
        items(properties, key = { it.id }) { property ->
            val lines = listOfNotNull(
                "Cena: ${property.price} Kč",
                property.layout.takeIf { it.isNotBlank() }?.let { "Dispozice: $it" },
                agents.find { it.id == property.agentId }?.let { "Makléř: ${it.name}" }
            )
            ListCard(property.address, lines, onClick = { onPropertyClick(property.id) })
        }
    }
}
