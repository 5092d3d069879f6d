/*
 * Collects the agent list from AgentListViewModel and shows each agent as a ListCard inside
 * ListScaffold, sending taps and deletes back through callbacks.
 */
package com.example.irealitka.ui.agent

import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.example.irealitka.ui.components.ListCard
import com.example.irealitka.ui.components.ListScaffold

/** The "Makléři" list: name, e-mail and phone per agent; tap edits, the bin deletes. */
@Composable
fun AgentListScreen(viewModel: AgentListViewModel, onAgentClick: (Long) -> Unit, onAddAgent: () -> Unit, onLogout: () -> Unit) {
    val agents by viewModel.agents.collectAsState()

    ListScaffold("Makléři", "Přidat makléře", onAddAgent, onLogout) {
        // Keying by id keeps each card tied to its agent when rows are added or removed, and
        // delete hands the whole agent object to the view model.
        items(agents, key = { it.id }) { agent ->
            ListCard(agent.name, listOf(agent.email, agent.phone), onClick = { onAgentClick(agent.id) }, onDelete = { viewModel.deleteAgent(agent) })
        }
    }
}
