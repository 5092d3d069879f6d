/*
 * Wires the agent form's fields to AgentAddEditViewModel state through the shared ContactForm and
 * adds a multi-line bio field as the form's extra content. The agent loads once per id, and saving
 * hands navigation back as the completion callback.
 */
package com.example.irealitka.ui.agent

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import com.example.irealitka.ui.components.ContactForm

/** Form for a new agent (id null or -1) or an existing one: contact fields, bio and a photo. */
@Composable
fun AgentAddEditScreen(viewModel: AgentAddEditViewModel, agentId: Long?, onNavigateBack: () -> Unit) {
    // -1 is treated like null, so both open an empty add form; for example, agentId 5 edits and -1
    // adds.
    val isEdit = agentId != null && agentId != -1L

    // Keyed on agentId, the load runs on first composition and again only when the id changes. The
    // !! holds because isEdit implies a non-null id.
    LaunchedEffect(agentId) {
        if (isEdit) viewModel.loadAgent(agentId!!)
    }

    ContactForm(
        title = if (isEdit) "Upravit makléře" else "Přidat makléře",
        name = viewModel.name,
        onNameChange = { viewModel.name = it },
        email = viewModel.email,
        onEmailChange = { viewModel.email = it },
        phone = viewModel.phone,
        onPhoneChange = { viewModel.phone = it },
        photoUrl = viewModel.photoUrl,
        photoDescription = "Fotografie makléře",
        onPhoto = { viewModel.photoUrl = it },
        onNavigateBack = onNavigateBack,
        onSave = { viewModel.saveAgent(agentId) { onNavigateBack() } }
    ) {
        OutlinedTextField(
            value = viewModel.bio,
            onValueChange = { viewModel.bio = it },
            label = { Text("Bio") },
            modifier = Modifier.fillMaxWidth(),
            minLines = 3
        )
    }
}
