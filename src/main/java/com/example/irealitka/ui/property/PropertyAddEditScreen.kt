/*
 * Composable form for creating or editing a property record, where each field reads from and
 * writes straight back to PropertyAddEditViewModel, which holds the form state. A propertyId that
 * is neither null nor -1 switches the screen into edit mode: the view model loads that record
 * once, and the title changes. Media buttons store the chosen CaptureMode and then replace the
 * whole form with CameraCapture. Each captured URI is handed to viewModel.addPhoto and appears in
 * the thumbnail grid. Saving passes onNavigateBack to saveProperty as its completion callback, so
 * the screen closes whenever the view model invokes it.
 */
package com.example.irealitka.ui.property

import android.Manifest
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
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
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.ViewInAr
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.example.irealitka.ui.components.CameraCapture
import com.example.irealitka.ui.components.CaptureMode
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import com.google.accompanist.permissions.rememberPermissionState

@OptIn(ExperimentalPermissionsApi::class, ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun PropertyAddEditScreen(
    viewModel: PropertyAddEditViewModel,
    propertyId: Long? = null,
    onNavigateBack: () -> Unit
) {
    // The scroll position, the camera flag, the capture mode and the dropdown flag are all
    // remembered above the camera/form switch. They therefore persist while CameraCapture
    // temporarily replaces the Scaffold, and the form reopens at the same scroll offset.
    val scrollState = rememberScrollState()
    var showCamera by remember { mutableStateOf(false) }
    var captureMode by remember { mutableStateOf(CaptureMode.PHOTO) }
    // CAMERA and RECORD_AUDIO are requested as one group, and allPermissionsGranted gates every
    // capture button. A photo therefore needs the audio permission as well.
    val cameraPermissions = rememberMultiplePermissionsState(
        listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    )

    LaunchedEffect(cameraPermissions.allPermissionsGranted) {
        // No action is taken here for any capture mode once permissions are granted
        if (cameraPermissions.allPermissionsGranted && !showCamera) {
            when (captureMode) {
                CaptureMode.VIDEO -> Unit
                CaptureMode.PHOTO -> Unit
                else -> Unit
            }
        }
    }

    // The location permission is tracked separately from the camera group, because it is only
    // needed by the locate button in the address field.
    val locationPermissionState = rememberPermissionState(Manifest.permission.ACCESS_FINE_LOCATION)

    // The agent list is collected as Compose state, so the dropdown entries and the selected-name
    // lookup recompose whenever the view model emits a new list.
    val availableAgents by viewModel.agents.collectAsState()
    var expanded by remember { mutableStateOf(false) }

    // Keyed on propertyId, so loadProperty runs on first composition and again only if the id
    // changes, not on every recomposition. A value of -1, like null, means add mode and loads
    // nothing.
    LaunchedEffect(propertyId) {
        if (propertyId != null && propertyId != -1L) {
            viewModel.loadProperty(propertyId)
        }
    }

    // The camera is not an overlay: while showCamera is true the Scaffold is not composed at all.
    // Every exit path (photo, video or close) clears the flag to bring the form back.
    if (showCamera) {
        CameraCapture(
            mode = captureMode,
            onPhotoSuccess = { uri ->
                viewModel.addPhoto(uri.toString())
                showCamera = false
            },
            onVideoSuccess = { uri ->
                viewModel.addPhoto(uri.toString())
                showCamera = false
            },
            onClose = { showCamera = false }
        )
    } else {
        // The title repeats the null/-1 test from the load effect. For example, propertyId = 42
        // shows "Upravit objekt", while null or -1 shows "Přidat objekt".
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(if (propertyId != null && propertyId != -1L) "Upravit objekt" else "Přidat objekt") },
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
            ) {
                // weight(1f) gives the scrolling column all the height left in the outer Column.
                // This keeps the save bar in the Surface below pinned to the bottom instead of
                // scrolling away with the fields.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .verticalScroll(scrollState)
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    OutlinedTextField(
                        value = viewModel.address,
                        onValueChange = { viewModel.address = it },
                        label = { Text("Adresa") },
                        modifier = Modifier.fillMaxWidth(),
                        trailingIcon = {
                            IconButton(onClick = {
                                if (locationPermissionState.status.isGranted) {
                                    viewModel.getCurrentLocation()
                                } else {
                                    locationPermissionState.launchPermissionRequest()
                                }
                            }) {
                                Icon(Icons.Default.MyLocation, contentDescription = "Najít mě")
                            }
                        }
                    )

                    // KeyboardType.Number only selects the soft keyboard; any typed string,
                    // including separators or letters from a hardware keyboard, is still stored in
                    // viewModel.price as text.
                    OutlinedTextField(
                        value = viewModel.price,
                        onValueChange = { viewModel.price = it },
                        label = { Text("Cena (pro investory)") },
                        modifier = Modifier.fillMaxWidth(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                    )

                    OutlinedTextField(
                        value = viewModel.layout,
                        onValueChange = { viewModel.layout = it },
                        label = { Text("Dispozice (2+kk, 1+1...)") },
                        modifier = Modifier.fillMaxWidth()
                    )

                    // Like layout, the land area is held as free text, and nothing here parses or
                    // checks it as a number.
                    OutlinedTextField(
                        value = viewModel.landLayout,
                        onValueChange = { viewModel.landLayout = it },
                        label = { Text("Rozloha plochy (v m²)") },
                        modifier = Modifier.fillMaxWidth()
                    )
                    OutlinedTextField(
                        value = viewModel.description,
                        onValueChange = { viewModel.description = it },
                        label = { Text("Popis") },
                        modifier = Modifier.fillMaxWidth(),
                        minLines = 3
                    )

                    // The menu opens and closes by toggling expanded. It closes again either on
                    // dismissal or when an agent is picked.
                    ExposedDropdownMenuBox(
                        expanded = expanded,
                        onExpandedChange = { expanded = !expanded },
                    ) {
                        // The displayed text looks up the agent whose id equals viewModel.agentId.
                        // If nothing matches, for example because agentId is unset or the agent
                        // list has not arrived yet, the placeholder "Vyberte makléře" is shown
                        // instead.
                        OutlinedTextField(
                            value = availableAgents.find { it.id == viewModel.agentId }?.name ?: "Vyberte makléře",
                            onValueChange = {},
                            readOnly = true,
                            label = { Text("Makléř") },
                            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
                            modifier = Modifier
                                .menuAnchor()
                                .fillMaxWidth(),
                            enabled = false
                        )

                        ExposedDropdownMenu(
                            expanded = expanded,
                            onDismissRequest = { expanded = false },
                        ) {
                            // Selecting an entry stores only the agent's id; the shown name is
                            // always recomputed from availableAgents through the lookup above.
                            availableAgents.forEach { agent ->
                                DropdownMenuItem(
                                    text = { Text(agent.name) },
                                    onClick = {
                                        viewModel.agentId = agent.id
                                        expanded = false
                                    }
                                )
                            }
                        }
                    }

                    Text("Média (Foto, Video, Panorama)", style = MaterialTheme.typography.titleMedium)

                    FlowRow(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // captureMode is set before the permission check, so the mode is recorded
                        // even when only a permission request is launched. In that case the camera
                        // does not open; a later tap opens it once allPermissionsGranted is true.
                        Button(onClick = {
                            captureMode = CaptureMode.PHOTO
                            if (cameraPermissions.allPermissionsGranted) showCamera = true
                            else cameraPermissions.launchMultiplePermissionRequest()
                        }) {
                            Icon(Icons.Default.CameraAlt, contentDescription = null)
                            Spacer(Modifier.width(4.dp))
                            Text("Foto")
                        }

                        // Tlačítko pro Video
                        Button(onClick = {
                            captureMode = CaptureMode.VIDEO
                            if (cameraPermissions.allPermissionsGranted) showCamera = true
                            else cameraPermissions.launchMultiplePermissionRequest()
                        }) {
                            Icon(Icons.Default.Videocam, contentDescription = null)
                            Spacer(Modifier.width(4.dp))
                            Text("Video")
                        }

                        // Tlačítko pro Panorama
                        Button(onClick = {
                            captureMode = CaptureMode.PANORAMA
                            if (cameraPermissions.allPermissionsGranted) showCamera = true
                            else cameraPermissions.launchMultiplePermissionRequest()
                        }) {
                            Icon(Icons.Default.ViewInAr, contentDescription = null)
                            Spacer(Modifier.width(4.dp))
                            Text("360°")
                        }
                    }

                    FlowRow(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Every entry in mediaUrls, whether photo, video or panorama, is passed as
                        // a URI string to Coil's AsyncImage. Each one is drawn as a 100 dp square,
                        // cropped to fill.
                        viewModel.mediaUrls.forEach { uriString ->
                            AsyncImage(
                                model = uriString,
                                contentDescription = null,
                                modifier = Modifier.size(100.dp),
                                contentScale = ContentScale.Crop
                            )
                        }
                    }
                }

                // The Surface with its shadow keeps the save button visually separated from the
                // scrolling fields above it.
                Surface(shadowElevation = 8.dp) {
                    // Save is enabled only when both address and price contain non-whitespace
                    // text. For example, a price of "  " counts as blank and keeps the button
                    // disabled; layout, area, description, agent and media are not required.
                    Button(
                        onClick = { viewModel.saveProperty { onNavigateBack() } },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                        enabled = viewModel.address.isNotBlank() && viewModel.price.isNotBlank()
                    ) {
                        Text("Uložit")
                    }
                }
            }
        }
    }
}
