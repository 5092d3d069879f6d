package com.example.irealitka.ui.agent
// PLACEHOLDER (to be replaced)
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
@Composable
fun AgentAddEditScreen(viewModel: AgentAddEditViewModel, agentId: Long?, onNavigateBack: () -> Unit) { Text("Makléř") }
