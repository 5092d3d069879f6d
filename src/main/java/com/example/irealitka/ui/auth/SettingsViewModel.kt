/*
 * Backs a settings screen: editable MySQL and FTP connection fields held as Compose state, local
 * backup file actions, and a one-time MySQL schema setup. On creation it copies the stored MySQL
 * and FTP values into the editable fields once, and saveSettings writes the fields back to
 * UserPreferences. Backup and e-mail actions delegate to BackupManager and EmailSender and report
 * a Czech status text through the caller's onResult callback. initializeDatabase connects with the
 * current field values, creates three tables, then runs onInitialSync and queues a sync work
 * request.
 */
package com.example.irealitka.ui.auth

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.example.irealitka.preferences.FtpConfig
import com.example.irealitka.preferences.MysqlConfig
import com.example.irealitka.preferences.UserPreferences
import com.example.irealitka.util.BackupManager
import com.example.irealitka.util.EmailSender
import com.example.irealitka.worker.SyncWorker
import java.io.File
import java.sql.DriverManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn

/**
 * onInitialSync is only invoked from initializeDatabase, after the schema statements have
 * completed without an exception.
 */
class SettingsViewModel(
    val userPreferences: UserPreferences,
    private val onInitialSync: suspend () -> Unit
) : ViewModel() {
    /**
     * These flows stay collected for 5 seconds after the last subscriber leaves. Until the first
     * stored value arrives they hold a placeholder with empty strings and the default port 3306
     * for MySQL or 21 for FTP.
     */
    val mysqlSettings = userPreferences.mysqlSettings.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), MysqlConfig("", "3306", "", "", ""))
    val ftpSettings = userPreferences.ftpSettings.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), FtpConfig("", "21", "", "", ""))

    /**
     * The editable fields are separate from mysqlSettings and ftpSettings. Edits stay in memory
     * until saveSettings runs, and later changes to the stored values are not copied back here.
     */
    var mysqlHost by mutableStateOf("")
    var mysqlPort by mutableStateOf("3306")
    var mysqlUser by mutableStateOf("")
    var mysqlPassword by mutableStateOf("")
    var mysqlDatabase by mutableStateOf("")
    var mysqlPasswordVisible by mutableStateOf(false)

    var ftpHost by mutableStateOf("")
    var ftpPort by mutableStateOf("21")
    var ftpUser by mutableStateOf("")
    var ftpPassword by mutableStateOf("")
    var ftpRemotePath by mutableStateOf("")
    var ftpPasswordVisible by mutableStateOf(false)

    /**
     * The list stays empty until loadBackups is called, and only this class can replace it.
     */
    var backups by mutableStateOf<List<File>>(emptyList())
        private set

    /**
     * first() reads the current stored value once, so the fields are filled a single time per
     * ViewModel instance.
     */
    init {
        viewModelScope.launch {
            val mysql = userPreferences.mysqlSettings.first()
            mysqlHost = mysql.host
            mysqlPort = mysql.port
            mysqlUser = mysql.user
            mysqlPassword = mysql.password
            mysqlDatabase = mysql.databaseName

            val ftp = userPreferences.ftpSettings.first()
            ftpHost = ftp.host
            ftpPort = ftp.port
            ftpUser = ftp.user
            ftpPassword = ftp.password
            ftpRemotePath = ftp.remotePath
        }
    }

    /**
     * Runs synchronously on the caller's thread and replaces the whole list with what
     * BackupManager returns.
     */
    fun loadBackups(context: Context) {
        backups = BackupManager.listBackups(context)
    }

    /**
     * After a successful backup the list is reloaded so the new file appears. Any exception
     * becomes an error message instead of propagating out of the coroutine.
     */
    fun createBackup(context: Context, onResult: (String) -> Unit) {
        viewModelScope.launch {
            try {
                BackupManager.createBackup(context)
                loadBackups(context)
                onResult("Záloha byla úspěšně vytvořena.")
            } catch (e: Exception) {
                onResult("Chyba při vytváření zálohy: ${e.message}")
            }
        }
    }

    /**
     * The backup list is not reloaded here. The success text warns that a restart may be needed
     * for the restored data to take effect.
     */
    fun restoreBackup(context: Context, file: File, onResult: (String) -> Unit) {
        viewModelScope.launch {
            try {
                BackupManager.restoreBackup(context, file)
                onResult("Záloha byla úspěšně obnovena. Aplikace může vyžadovat restart.")
            } catch (e: Exception) {
                onResult("Chyba při obnově zálohy: ${e.message}")
            }
        }
    }

    fun deleteBackup(context: Context, file: File, onResult: (String) -> Unit) {
        viewModelScope.launch {
            // The list is refreshed only when deleteBackup reports true. A false result leaves the
            // current list as it is.
            if (BackupManager.deleteBackup(file)) {
                loadBackups(context)
                onResult("Záloha byla smazána.")
            } else {
                onResult("Chyba při mazání zálohy.")
            }
        }
    }

    fun sendBackupEmail(file: File, onResult: (String) -> Unit) {
        viewModelScope.launch {
            // A null stored e-mail is mapped to an empty string, so the blank check covers both a
            // missing address and a whitespace-only one.
            val userEmail = userPreferences.email.first() ?: ""
            if (userEmail.isBlank()) {
                onResult("Není nastaven e-mail uživatele.")
                return@launch
            }
            val success = EmailSender.sendBackupEmail(userEmail, file)
            if (success) onResult("Záloha byla odeslána na $userEmail")
            else onResult("Nepodařilo se odeslat e-mail.")
        }
    }

    /**
     * Both saves run in one coroutine, one after the other. If saving the MySQL settings throws,
     * the FTP settings are not saved.
     */
    fun saveSettings() {
        viewModelScope.launch {
            userPreferences.saveMysqlSettings(MysqlConfig(mysqlHost, mysqlPort, mysqlUser, mysqlPassword, mysqlDatabase))
            userPreferences.saveFtpSettings(FtpConfig(ftpHost, ftpPort, ftpUser, ftpPassword, ftpRemotePath))
        }
    }

    /**
     * Uses the current field values rather than the saved ones, so unsaved edits are what the
     * connection is attempted with.
     */
    fun initializeDatabase(context: Context, dropExisting: Boolean = false, onResult: (String) -> Unit) {
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    val url = "jdbc:mysql://$mysqlHost:$mysqlPort/$mysqlDatabase"
                    // Loading the driver class lets DriverManager find it. If the class is absent,
                    // a ClassNotFoundException reaches the catch below.
                    Class.forName("com.mysql.cj.jdbc.Driver")
                    // use closes the connection on every path, a failed statement included.
                    DriverManager.getConnection(url, mysqlUser, mysqlPassword).use { conn ->
                        val stmt = conn.createStatement()
                    
                        // With dropExisting, the three tables are removed so the CREATE statements
                        // rebuild them with this schema. Without it, existing tables are kept as
                        // they are, even if their columns differ.
                        if (dropExisting) {
                            stmt.executeUpdate("DROP TABLE IF EXISTS clients")
                            stmt.executeUpdate("DROP TABLE IF EXISTS properties")
                            stmt.executeUpdate("DROP TABLE IF EXISTS agents")
                        }

                        // 1. Agenti
                        stmt.executeUpdate("""
                            CREATE TABLE IF NOT EXISTS agents (
                                id BIGINT PRIMARY KEY,
                                name VARCHAR(255) NOT NULL,
                                email VARCHAR(255) NOT NULL,
                                phone VARCHAR(50),
                                bio TEXT,
                                photoUrl TEXT
                            )
                        """.trimIndent())

                        // 2. Nemovitosti
                        stmt.executeUpdate("""
                            CREATE TABLE IF NOT EXISTS properties (
                                id BIGINT PRIMARY KEY,
                                address VARCHAR(255) NOT NULL,
                                price DOUBLE NOT NULL,
                                layout VARCHAR(50),
                                landLayout VARCHAR(50),
                                description TEXT,
                                agentId BIGINT,
                                latitude DOUBLE,
                                longitude DOUBLE,
                                mediaUrls TEXT
                            )
                        """.trimIndent())

                        // 3. Klienti
                        stmt.executeUpdate("""
                            CREATE TABLE IF NOT EXISTS clients (
                                id BIGINT PRIMARY KEY,
                                name VARCHAR(255) NOT NULL,
                                email VARCHAR(255) NOT NULL,
                                phone VARCHAR(50),
                                interestPropertyId BIGINT,
                                agentId BIGINT,
                                photoUrl TEXT
                            )
                        """.trimIndent())
                    
                    }
                }
                // Reached only if the whole IO block finished without an exception. It runs back
                // on the viewModelScope dispatcher.
                onInitialSync()
                // Ihned spustíme synchronizaci
                val syncWork = OneTimeWorkRequestBuilder<SyncWorker>()
                    .addTag("sync")
                    .build()

                // REPLACE cancels any pending or running work under the unique name "sync" and
                // queues this request instead.
                WorkManager.getInstance(context).enqueueUniqueWork(
                    "sync",
                    ExistingWorkPolicy.REPLACE,
                    syncWork
                )
                onResult("Databáze byla inicializována a synchronizace spuštěna.")
            } catch (e: Exception) {
                // Any failure lands here: connection, SQL, onInitialSync or enqueueing. If the
                // exception has no message, the text reads "Chyba: null".
                onResult("Chyba: ${e.message}")
                e.printStackTrace()
            }
        }
    }

    /**
     * Sends to the address passed in, unlike sendBackupEmail, which reads the stored user e-mail.
     */
    fun sendSqlStructure(email: String, onResult: (String) -> Unit) {
        viewModelScope.launch {
            val success = EmailSender.sendSqlStructureEmail(email)
            if (success) onResult("SQL struktura byla odeslána na $email") else onResult("Nepodařilo se odeslat e-mail.")
        }
    }
}
