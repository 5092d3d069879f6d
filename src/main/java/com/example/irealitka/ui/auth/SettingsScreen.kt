/*
 * Renders a two-tab settings screen backed by SettingsViewModel. The first tab edits MySQL and FTP
 * connection fields that read and write view model properties directly; the second lists backup
 * files with actions for each one. Every long-running action goes to a view model method with a
 * message callback, and each callback launches a coroutine in this screen's scope to show the
 * message in a shared snackbar. Two dialogs are driven by local boolean flags, and the database
 * dialog can hand off to the email dialog by flipping both flags. Backups load once on entry, and
 * the recipient email is prefilled from the saved preferences email.
 */
package com.example.irealitka.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * The opt-in is needed because TopAppBar is marked experimental in Material3; the screen itself
 * only calls onNavigateBack and holds no persistent state of its own.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    viewModel: SettingsViewModel,
    onNavigateBack: () -> Unit
) {
    // Remembered at function level rather than inside the server tab, so the scroll position
    // survives switching to the backups tab and back.
    val scrollState = rememberScrollState()
    // One host serves every action, so messages from different actions queue in it; showSnackbar
    // suspends, which is why each caller goes through scope.launch.
    val snackbarHostState = remember { SnackbarHostState() }
    // Coroutines launched here belong to the composition and are cancelled when the screen leaves
    // it.
    val scope = rememberCoroutineScope()
    // Passed to the view model for loading, initialising, creating, restoring and deleting
    // backups.
    val context = LocalContext.current

    // Plain remember, not rememberSaveable, so these flags, the typed email and the selected tab
    // reset when the activity is recreated.
    var showConfirmDialog by remember { mutableStateOf(false) }
    var showEmailDialog by remember { mutableStateOf(false) }
    var recipientEmail by remember { mutableStateOf("") }
    var selectedTab by remember { mutableIntStateOf(0) }
    // Reads as "" until the preferences flow emits its first value; the effect below treats that
    // the same as no saved email.
    val savedEmail by viewModel.userPreferences.email.collectAsState(initial = "")

    // The Unit key makes this run once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadBackups(context)
    }

    // Synchronize recipientEmail when savedEmail loads if not already set by user
    LaunchedEffect(savedEmail) {
        if (recipientEmail.isBlank() && !savedEmail.isNullOrBlank()) {
            recipientEmail = savedEmail!!
        }
    }

    if (showEmailDialog) {
        // Confirming closes the dialog before the send starts and passes recipientEmail exactly as
        // typed, with no format check here; the result comes back only as a snackbar message.
        AlertDialog(
            onDismissRequest = { showEmailDialog = false },
            title = { Text("Zaslat strukturu na e-mail") },
            text = {
                Column {
                    Text("Zadejte e-mailovou adresu, na kterou chcete zaslat SQL příkazy pro vytvoření tabulek.")
                    Spacer(Modifier.height(8.dp))
                    // This field and the prefill effect above both write recipientEmail; whichever
                    // writes last wins.
                    OutlinedTextField(
                        value = recipientEmail,
                        onValueChange = { recipientEmail = it },
                        label = { Text("E-mailová adresa") },
                        modifier = Modifier.fillMaxWidth(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email)
                    )
                }
            },
            confirmButton = {
                Button(onClick = {
                    showEmailDialog = false
                    viewModel.sendSqlStructure(recipientEmail) { msg ->
                        scope.launch { snackbarHostState.showSnackbar(msg) }
                    }
                }) {
                    Text("Odeslat")
                }
            },
            dismissButton = {
                TextButton(onClick = { showEmailDialog = false }) {
                    Text("Zrušit")
                }
            }
        )
    }

    // Offers three routes for setting up the database (two direct initialisations and an email
    // hand-off), plus cancel; each route closes this dialog first.
    if (showConfirmDialog) {
        AlertDialog(
            onDismissRequest = { showConfirmDialog = false },
            title = { Text("Inicializace databáze") },
            text = { 
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Shows the database name currently in the text field, which may not have been
                    // saved with saveSettings yet.
                    Text("Vyberte akci pro inicializaci databáze ${viewModel.mysqlDatabase}.")
                    Text("Můžete tabulky přímo vytvořit v databázi (pokud je dostupná), nebo si nechat poslat SQL strukturu e-mailem.", style = MaterialTheme.typography.bodySmall)
                }
            },
            confirmButton = {
                Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The two initialise buttons differ only in the boolean passed to
                    // initializeDatabase: false here, true in the next button.
                    Button(
                        onClick = {
                            showConfirmDialog = false
                            viewModel.initializeDatabase(context, false) { msg ->
                                scope.launch { snackbarHostState.showSnackbar(msg) }
                            }
                        },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text("Inicializace bez vytvoření databáze")
                    }
                    
                    // Passes true and uses the error colour so that it stands apart from the first
                    // option.
                    Button(
                        onClick = {
                            showConfirmDialog = false
                            viewModel.initializeDatabase(context, true) { msg ->
                                scope.launch { snackbarHostState.showSnackbar(msg) }
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
                    ) {
                        Text("Vytvořit databázi a inicializovat")
                    }

                    // Setting both flags in one click swaps the dialogs, so the next recomposition
                    // shows only the email dialog.
                    OutlinedButton(
                        onClick = {
                            showConfirmDialog = false
                            showEmailDialog = true
                        },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text("Poslat e-mailem")
                    }
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { showConfirmDialog = false },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("Zrušit")
                }
            }
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Nastavení") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Zpět")
                    }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { innerPadding ->
        Column(Modifier.fillMaxSize().padding(innerPadding)) {
            // Only indices 0 and 1 are ever assigned, so the if/else below covers both tabs.
            TabRow(selectedTabIndex = selectedTab) {
                Tab(selected = selectedTab == 0, onClick = { selectedTab = 0 }, text = { Text("Servery") })
                Tab(selected = selectedTab == 1, onClick = { selectedTab = 1 }, text = { Text("Zálohy") })
            }

            if (selectedTab == 0) {
                // This tab uses a scrolling Column because its content is a fixed set of fields;
                // the backups tab uses a LazyColumn instead.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp)
                        .verticalScroll(scrollState),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    Text("Konfigurace MySQL", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                    // Each field writes straight into a view model property on every keystroke;
                    // nothing is persisted until saveSettings is called. Ports are held as text.
                    OutlinedTextField(value = viewModel.mysqlHost, onValueChange = { viewModel.mysqlHost = it }, label = { Text("Host") }, modifier = Modifier.fillMaxWidth())
                    // KeyboardType.Number only picks the on-screen keyboard and does not stop
                    // other characters being entered, so the port value may still not be numeric.
                    OutlinedTextField(value = viewModel.mysqlPort, onValueChange = { viewModel.mysqlPort = it }, label = { Text("Port") }, modifier = Modifier.fillMaxWidth(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
                    OutlinedTextField(value = viewModel.mysqlUser, onValueChange = { viewModel.mysqlUser = it }, label = { Text("Uživatel") }, modifier = Modifier.fillMaxWidth())
                    // Visibility is toggled through a view model flag that only this password
                    // field uses, so showing one password leaves the other masked; the icon has no
                    // content description.
                    OutlinedTextField(value = viewModel.mysqlPassword, onValueChange = { viewModel.mysqlPassword = it }, label = { Text("Heslo") }, modifier = Modifier.fillMaxWidth(), trailingIcon = { IconButton(onClick = { viewModel.mysqlPasswordVisible = !viewModel.mysqlPasswordVisible }) { Icon(if (viewModel.mysqlPasswordVisible) Icons.Default.Visibility else Icons.Default.VisibilityOff, null) } }, visualTransformation = if (viewModel.mysqlPasswordVisible) VisualTransformation.None else PasswordVisualTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password))
                    OutlinedTextField(value = viewModel.mysqlDatabase, onValueChange = { viewModel.mysqlDatabase = it }, label = { Text("Databáze") }, modifier = Modifier.fillMaxWidth())

                    HorizontalDivider()

                    Text("Konfigurace FTP", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                    OutlinedTextField(value = viewModel.ftpHost, onValueChange = { viewModel.ftpHost = it }, label = { Text("Host") }, modifier = Modifier.fillMaxWidth())
                    OutlinedTextField(value = viewModel.ftpPort, onValueChange = { viewModel.ftpPort = it }, label = { Text("Port") }, modifier = Modifier.fillMaxWidth(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
                    OutlinedTextField(value = viewModel.ftpUser, onValueChange = { viewModel.ftpUser = it }, label = { Text("Uživatel") }, modifier = Modifier.fillMaxWidth())
                    OutlinedTextField(value = viewModel.ftpPassword, onValueChange = { viewModel.ftpPassword = it }, label = { Text("Heslo") }, modifier = Modifier.fillMaxWidth(), trailingIcon = { IconButton(onClick = { viewModel.ftpPasswordVisible = !viewModel.ftpPasswordVisible }) { Icon(if (viewModel.ftpPasswordVisible) Icons.Default.Visibility else Icons.Default.VisibilityOff, null) } }, visualTransformation = if (viewModel.ftpPasswordVisible) VisualTransformation.None else PasswordVisualTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password))
                    OutlinedTextField(value = viewModel.ftpRemotePath, onValueChange = { viewModel.ftpRemotePath = it }, label = { Text("Vzdálená cesta") }, modifier = Modifier.fillMaxWidth())

                    Spacer(Modifier.height(16.dp))
                    // The "saved" snackbar is shown as soon as saveSettings returns, because that
                    // call takes no result callback and reports no success or failure here.
                    Button(onClick = { viewModel.saveSettings(); scope.launch { snackbarHostState.showSnackbar("Nastavení uloženo") } }, modifier = Modifier.fillMaxWidth()) {
                        Text("Uložit nastavení")
                    }

                    // Only opens the dialog; it does not save the fields first.
                    OutlinedButton(onClick = { showConfirmDialog = true }, modifier = Modifier.fillMaxWidth()) {
                        Text("Inicializovat databázi")
                    }
                }
            } else {
                // This Column does not scroll itself; the LazyColumn below fills the remaining
                // height and scrolls the list.
                Column(
                    modifier = Modifier.fillMaxSize().padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // A new dump is produced by createBackup; any list refresh and the result
                    // message come from the view model through the callback.
                    Button(onClick = { viewModel.createBackup(context) { msg -> scope.launch { snackbarHostState.showSnackbar(msg) } } }, modifier = Modifier.fillMaxWidth()) {
                        Text("Vytvořit nový zálohový SQL dump")
                    }

                    Text("Seznam záloh", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    
                    LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Items are addressed by index into viewModel.backups, so each row reads
                        // the list entry at composition time.
                        items(viewModel.backups.size) { index ->
                            val file = viewModel.backups[index]
                            Card(Modifier.fillMaxWidth()) {
                                Row(
                                    modifier = Modifier.padding(12.dp).fillMaxWidth(),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.Start
                                ) {
                                    Column(Modifier.weight(1f)) {
                                        Text(file.name, style = MaterialTheme.typography.bodyMedium)
                                        // Whole-number division, so sizes round down: 1,500 bytes
                                        // shows as "1 KB", and anything under 1,024 bytes shows as
                                        // "0 KB".
                                        Text("${file.length() / 1024} KB", style = MaterialTheme.typography.labelSmall)
                                    }
                                    // Restore, email and delete each act on this row's file from a
                                    // single tap and report through the same snackbar path as the
                                    // other actions.
                                    IconButton(onClick = { viewModel.restoreBackup(context, file) { msg -> scope.launch { snackbarHostState.showSnackbar(msg) } } }) {
                                        Icon(Icons.Default.Refresh, contentDescription = "Restore")
                                    }
                                    // Unlike the other row actions, this call receives no context
                                    // and no recipient from this screen.
                                    IconButton(onClick = { viewModel.sendBackupEmail(file) { msg -> scope.launch { snackbarHostState.showSnackbar(msg) } } }) {
                                        Icon(Icons.Default.Email, contentDescription = "Email")
                                    }
                                    // Deletion gets the context as well as the file, like restore.
                                    IconButton(onClick = { viewModel.deleteBackup(context, file) { msg -> scope.launch { snackbarHostState.showSnackbar(msg) } } }) {
                                        Icon(Icons.Default.Delete, contentDescription = "Delete")
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
