/*
 * Shows whether the configured MySQL and FTP servers answer, and lets the user queue a sync or a
 * publish run. The settings flows feed a LaunchedEffect that runs both server checks in parallel
 * on the IO dispatcher. The checks run again whenever the settings change or a counter is bumped.
 * The publish button enqueues a one-time PublishWorker request and stores its id. That id keys a
 * WorkInfo flow, whose state disables the button while the work is unfinished and picks the status
 * line under it.
 */
package com.example.irealitka.ui.publish

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.example.irealitka.IRealitkaApp
import com.example.irealitka.checkFtpConnection
import com.example.irealitka.checkMysqlConnection
import com.example.irealitka.enqueueSyncOnce
import com.example.irealitka.worker.PublishWorker
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows whether the MySQL and FTP servers from the settings answer, queues a sync and publishes
 * the properties with [PublishWorker], showing the work's state.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PublishScreen(app: IRealitkaApp, onLogout: () -> Unit) {
    // The initial null lets the check effect tell "not loaded yet" apart from loaded settings, so
    // no check runs before the real values arrive.
    val mysqlSettings = app.userPreferences.mysqlSettings.collectAsState(initial = null)
    val ftpSettings = app.userPreferences.ftpSettings.collectAsState(initial = null)
    // null while a check runs.
    var mysqlUp by remember { mutableStateOf<Boolean?>(null) }
    var ftpUp by remember { mutableStateOf<Boolean?>(null) }
    // Its value is never shown; bumping it only changes a key of the LaunchedEffect below, which
    // restarts the checks.
    var checkRound by remember { mutableIntStateOf(0) }
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val workManager = remember { WorkManager.getInstance(app) }
    // The id of the last publishing work, kept when the tab is left and shown again.
    var publishId by rememberSaveable { mutableStateOf<String?>(null) }
    // Keyed on publishId so that a new request id builds a new flow. With no id, flowOf(null)
    // keeps workInfo null, and the status line stays empty.
    val workInfo by remember(publishId) {
        publishId?.let { workManager.getWorkInfoByIdFlow(UUID.fromString(it)) } ?: flowOf(null)
    }.collectAsState(initial = null)

    // The checks block, so they run on the IO dispatcher, again whenever the settings change or
    // "Zkontrolovat znovu" is pressed.
    LaunchedEffect(mysqlSettings.value, ftpSettings.value, checkRound) {
        // Until both settings have loaded, the flags keep their null value, which reads as
        // "ověřuji…".
        if (mysqlSettings.value == null || ftpSettings.value == null) return@LaunchedEffect
        // Both flags are reset first, so a repeated check shows "checking" instead of the previous
        // round's result.
        mysqlUp = null
        ftpUp = null
        // Two child coroutines let the slower server not delay the other's result. When a key
        // changes, the effect is restarted and both children are cancelled with it.
        launch { mysqlUp = withContext(Dispatchers.IO) { checkMysqlConnection(mysqlSettings) } }
        launch { ftpUp = withContext(Dispatchers.IO) { checkFtpConnection(ftpSettings) } }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Publikovat") },
                actions = {
                    IconButton(onClick = onLogout) {
                        Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = "Odhlásit")
                    }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text("Stav serverů", style = MaterialTheme.typography.titleMedium)
            Text("MySQL server: ${availability(mysqlUp)}")
            Text("FTP server: ${availability(ftpUp)}")
            OutlinedButton(onClick = { checkRound++ }, modifier = Modifier.fillMaxWidth()) {
                Text("Zkontrolovat znovu")
            }
            // showSnackbar suspends until the message is dismissed, so it is launched in the
            // composition's scope rather than called from the click handler.
            Button(
                onClick = {
                    enqueueSyncOnce(app)
                    scope.launch { snackbarHostState.showSnackbar("Synchronizace byla spuštěna.") }
                },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Synchronizovat nyní")
            }
            // True only when a WorkInfo exists and its state is not final (ENQUEUED, RUNNING or
            // BLOCKED). With no work yet, null compares unequal to false, so the button stays
            // enabled.
            val running = workInfo?.state?.isFinished == false
            // Storing the new request's id swaps the observed flow to this run, so the status
            // always reflects the latest publish.
            Button(
                onClick = {
                    val request = OneTimeWorkRequestBuilder<PublishWorker>().build()
                    workManager.enqueue(request)
                    publishId = request.id.toString()
                },
                enabled = !running,
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Publikovat")
            }
            // The else branch covers every unfinished state, e.g. ENQUEUED before the worker
            // starts and RUNNING during the upload.
            when (workInfo?.state) {
                null -> {}
                WorkInfo.State.SUCCEEDED -> Text("Publikování dokončeno")
                WorkInfo.State.FAILED, WorkInfo.State.CANCELLED -> Text("Publikování selhalo", color = MaterialTheme.colorScheme.error)
                else -> Text("Probíhá publikování…")
            }
        }
    }
}

/**
 * Maps the three states of a check flag: null while the check runs or waits for settings,
 * otherwise the result.
 */
private fun availability(up: Boolean?) = when (up) {
    null -> "ověřuji…"
    true -> "dostupný"
    false -> "nedostupný"
}
