/*
 * Supplies the common frame and row card for the agent, client and property lists. ListScaffold
 * puts a title bar with a logout action and an add button around a LazyColumn. It hands the
 * caller's LazyListScope block straight to that column, so callers emit rows with items(...).
 * ListCard is the row those callers emit: a clickable card with a title, text lines and an
 * optional delete button.
 */
package com.example.irealitka.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The frame of the main lists: a title bar with logout, an add button and a column of cards. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ListScaffold(title: String, addDescription: String, onAdd: () -> Unit, onLogout: () -> Unit, content: LazyListScope.() -> Unit) {
    // The Scaffold's padding is applied to the list so rows start below the top bar.
    // contentPadding then adds 16 dp inside the scroll area, with 8 dp between cards.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                actions = {
                    IconButton(onClick = onLogout) {
                        Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = "Odhlásit")
                    }
                }
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = onAdd) {
                // addDescription is the button's accessible name, for example Přidat objekt on the
                // property list.
                Icon(Icons.Default.Add, contentDescription = addDescription)
            }
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = content
        )
    }
}

/** One list card: [title] over [lines]; a tap opens it, the bin (when [onDelete] is given) deletes it. */
@Composable
fun ListCard(title: String, lines: List<String>, onClick: () -> Unit, onDelete: (() -> Unit)? = null) {
    // The whole card is the click target for onClick, while the delete icon button inside takes
    // its own taps.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
    ) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets the text take the remaining width, which pushes the bin to the right
            // edge.
            Column(Modifier.weight(1f)) {
                Text(title, style = MaterialTheme.typography.titleMedium)
                // There is one Text per line, in list order; an empty list leaves just the title.
                lines.forEach { Text(it) }
            }
            // Callers that pass no onDelete, such as the property list, get a card without a bin.
            if (onDelete != null) {
                IconButton(onClick = onDelete) {
                    Icon(Icons.Default.Delete, contentDescription = "Smazat")
                }
            }
        }
    }
}
