/*
 * Collects the client list from ClientListViewModel and shows each client as a ListCard inside
 * ListScaffold, sending taps and deletes back through callbacks.
 */
package com.example.irealitka.ui.client

import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.example.irealitka.ui.components.ListCard
import com.example.irealitka.ui.components.ListScaffold

/** The "Klienti" list: name, e-mail and phone per client; tap edits, the bin deletes. */
@Composable
fun ClientListScreen(viewModel: ClientListViewModel, onClientClick: (Long) -> Unit, onAddClient: () -> Unit, onLogout: () -> Unit) {
    val clients by viewModel.clients.collectAsState()

    ListScaffold("Klienti", "Přidat klienta", onAddClient, onLogout) {
        // Id keys keep each card's state with its client as the list changes, and the whole client
        // object goes to deleteClient.
        items(clients, key = { it.id }) { client ->
            ListCard(client.name, listOf(client.email, client.phone), onClick = { onClientClick(client.id) }, onDelete = { viewModel.deleteClient(client) })
        }
    }
}
