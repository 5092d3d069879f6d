/*
 * Provides the shared add/edit form and a picker field used by the client and agent screens.
 * ContactForm keeps none of the field values itself: every field shows what the caller passes and
 * reports edits through callbacks. The only state it keeps is whether the camera is open. Taking a
 * photo swaps the whole form for CameraCapture and returns the saved file Uri as a string through
 * onPhoto. DropdownField maps a selected id to its label and reports picks by id.
 */
package com.example.irealitka.ui.components

import android.Manifest
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState

/**
 * The client and agent form: a title bar with back, name, e-mail and phone, the [extra] fields, a
 * photo taken with [CameraCapture] in PHOTO mode (the camera replaces the form while it is open)
 * and the save button.
 */
@OptIn(ExperimentalPermissionsApi::class, ExperimentalMaterial3Api::class)
@Composable
fun ContactForm(
    title: String,
    name: String,
    onNameChange: (String) -> Unit,
    email: String,
    onEmailChange: (String) -> Unit,
    phone: String,
    onPhoneChange: (String) -> Unit,
    photoUrl: String?,
    photoDescription: String,
    onPhoto: (String) -> Unit,
    onNavigateBack: () -> Unit,
    onSave: () -> Unit,
    extra: @Composable ColumnScope.() -> Unit
) {
    // This flag is remembered here, so it survives recompositions. Field text lives with the
    // caller and is intact when the camera closes.
    var showCamera by remember { mutableStateOf(false) }
    // Accompanist permission state, read on each tap to decide between opening the camera and
    // asking for access.
    val cameraPermission = rememberPermissionState(Manifest.permission.CAMERA)

    if (showCamera) {
        // PHOTO mode never records, so onVideoSuccess only closes the camera. A saved photo
        // reaches onPhoto as a file: Uri string before the camera closes.
        CameraCapture(
            mode = CaptureMode.PHOTO,
            onPhotoSuccess = { uri ->
                onPhoto(uri.toString())
                showCamera = false
            },
            onVideoSuccess = { showCamera = false },
            onClose = { showCamera = false }
        )
        // Returning early means the Scaffold is not composed while the camera is showing, so the
        // camera fills the screen alone.
        return
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Zpět")
                    }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            OutlinedTextField(value = name, onValueChange = onNameChange, label = { Text("Jméno") }, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(
                value = email,
                onValueChange = onEmailChange,
                label = { Text("E-mail") },
                modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email)
            )
            OutlinedTextField(
                value = phone,
                onValueChange = onPhoneChange,
                label = { Text("Telefon") },
                modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone)
            )
            // The caller's fields sit in the same column after the phone field, so they share its
            // 16 dp spacing and its scrolling.
            extra()

            // The camera opens only on a tap made while the permission is granted.
            Button(onClick = {
                if (cameraPermission.status.isGranted) showCamera = true
                else cameraPermission.launchPermissionRequest()
            }) {
                Icon(Icons.Default.CameraAlt, contentDescription = null)
                Spacer(Modifier.width(4.dp))
                Text("Fotografie")
            }
            // The photo preview appears only when a URL is set, cropped into a 120 dp square;
            // AsyncImage loads the string as given.
            photoUrl?.let {
                AsyncImage(model = it, contentDescription = photoDescription, modifier = Modifier.size(120.dp), contentScale = ContentScale.Crop)
            }

            // Save only calls onSave; the form itself checks none of the entered values.
            Button(onClick = onSave, modifier = Modifier.fillMaxWidth()) {
                Text("Uložit")
            }
        }
    }
}

/** A read-only field whose value is picked from [options] (id to text) in a drop-down menu. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DropdownField(label: String, placeholder: String, selectedId: Long?, options: List<Pair<Long, String>>, onSelect: (Long) -> Unit) {
    // Tracks whether the menu is open, kept per field instance.
    var expanded by remember { mutableStateOf(false) }
    // Tapping the anchor flips the menu open or closed.
    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = !expanded }) {
        OutlinedTextField(
            value = options.find { it.first == selectedId }?.second ?: placeholder,
            onValueChange = {},
            readOnly = true,
            label = { Text(label) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            modifier = Modifier
                .menuAnchor()
                .fillMaxWidth(),
            enabled = false
        )
        // With an empty options list, the menu opens with no items.
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            options.forEach { (id, text) ->
                DropdownMenuItem(
                    text = { Text(text) },
                    onClick = {
                        onSelect(id)
                        expanded = false
                    }
                )
            }
        }
    }
}
