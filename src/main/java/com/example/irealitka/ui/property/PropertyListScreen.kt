package com.example.irealitka.ui.property
// PLACEHOLDER (to be replaced)
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.example.irealitka.data.repository.AgentRepository
import com.example.irealitka.data.repository.PropertyRepository
@Composable
fun PropertyListScreen(propertyRepository: PropertyRepository, agentRepository: AgentRepository, onPropertyClick: (Long) -> Unit, onAddProperty: () -> Unit, onLogout: () -> Unit) { Text("Objekty") }
