package com.example.irealitka.ui.agent
// PLACEHOLDER (to be replaced)
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
@Composable
fun AgentListScreen(viewModel: AgentListViewModel, onAgentClick: (Long) -> Unit, onAddAgent: () -> Unit, onLogout: () -> Unit) { Text("Makléři") }
