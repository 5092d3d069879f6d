/*
 * Drives the client form from ClientAddEditViewModel. ContactForm holds the contact fields and
 * photo, and two DropdownFields pick the property of interest and the agent from lists the view
 * model exposes. Edits write into the view model, and saving passes the id through and navigates
 * back from the completion callback.
 */
package com.example.irealitka.ui.client

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.example.irealitka.ui.components.ContactForm
import com.example.irealitka.ui.components.DropdownField

/**
 * Form for a new client (id null or -1) or an existing one: contact fields, the property of
 * interest and the agent chosen from drop-downs, and a photo taken with the camera.
 */
@Composable
fun ClientAddEditScreen(viewModel: ClientAddEditViewModel, clientId: Long?, onNavigateBack: () -> Unit) {
    // -1 counts as no id, so it opens an empty add form.
    val isEdit = clientId != null && clientId != -1L
    // These are read with collectAsState and no initial value, so they are StateFlows that already
    // hold current lists.
    val properties by viewModel.properties.collectAsState()
    val agents by viewModel.agents.collectAsState()

    LaunchedEffect(clientId) {
        if (isEdit) viewModel.loadClient(clientId!!)
    }

    ContactForm(
        title = if (isEdit) "Upravit klienta" else "Přidat klienta",
        name = viewModel.name,
        onNameChange = { viewModel.name = it },
        email = viewModel.email,
        onEmailChange = { viewModel.email = it },
        phone = viewModel.phone,
        onPhoneChange = { viewModel.phone = it },
        photoUrl = viewModel.photoUrl,
        photoDescription = "Fotografie klienta",
        onPhoto = { viewModel.photoUrl = it },
        onNavigateBack = onNavigateBack,
        onSave = { viewModel.saveClient(clientId) { onNavigateBack() } }
    ) {
        // Options pair each id with its shown text, and a null or unknown selected id shows the
        // placeholder.
        DropdownField("Zájem o objekt", "Vyberte objekt", viewModel.interestPropertyId, properties.map { it.id to it.address }) {
            viewModel.interestPropertyId = it
        }
        DropdownField("Makléř", "Vyberte makléře", viewModel.agentId, agents.map { it.id to it.name }) {
            viewModel.agentId = it
        }
    }
}
