/*
 * Stores login state, database and file-transfer connection settings and an instance id as
 * key-value preferences, and exposes each as a flow. Each read property maps the whole preferences
 * snapshot to one value, filling in defaults for absent keys, so collectors get a fresh value
 * whenever the stored data changes. Each write is a suspend function that runs one edit
 * transaction, so the fields it sets change together.
 */
package com.example.irealitka.preferences

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class UserPreferences(private val context: Context) {

    /**
     * These key strings name the stored entries, and renaming one leaves values saved under the
     * old name unreadable.
     */
    companion object {
        val IS_LOGGED_IN = booleanPreferencesKey("is_logged_in")
        val EMAIL = stringPreferencesKey("email")
        val IS_BIOMETRIC_ENABLED = booleanPreferencesKey("is_biometric_enabled")
        val MYSQL_HOST = stringPreferencesKey("mysql_host")
        val MYSQL_PORT = stringPreferencesKey("mysql_port")
        val MYSQL_USER = stringPreferencesKey("mysql_user")
        val MYSQL_PASSWORD = stringPreferencesKey("mysql_password")
        val MYSQL_DATABASE = stringPreferencesKey("mysql_database")
        val FTP_HOST = stringPreferencesKey("ftp_host")
        val FTP_PORT = stringPreferencesKey("ftp_port")
        val FTP_USER = stringPreferencesKey("ftp_user")
        val FTP_PASSWORD = stringPreferencesKey("ftp_password")
        val FTP_REMOTE_PATH = stringPreferencesKey("ftp_remote_path")
        val INSTANCE_ID = stringPreferencesKey("instance_id")
    }

    /**
     * An absent key reads as false, so a fresh install starts logged out.
     */
    val isLoggedIn: Flow<Boolean> = context.dataStore.data.map { preferences ->
        preferences[IS_LOGGED_IN] ?: false
    }

    /**
     * This is null until saveLoginState has run once, and logout does not clear it.
     */
    val email: Flow<String?> = context.dataStore.data.map { preferences ->
        preferences[EMAIL]
    }

    val isBiometricEnabled: Flow<Boolean> = context.dataStore.data.map { preferences ->
        preferences[IS_BIOMETRIC_ENABLED] ?: false
    }

    /**
     * Missing fields become empty strings and a missing port becomes "3306", so settings that were
     * never saved yield host "" and port "3306".
     */
    val mysqlSettings: Flow<MysqlConfig> = context.dataStore.data.map { preferences ->
        MysqlConfig(
            host = preferences[MYSQL_HOST] ?: "",
            port = preferences[MYSQL_PORT] ?: "3306",
            user = preferences[MYSQL_USER] ?: "",
            password = preferences[MYSQL_PASSWORD] ?: "",
            databaseName = preferences[MYSQL_DATABASE] ?: ""
        )
    }

    /**
     * Missing fields default the same way as in mysqlSettings, except that the port falls back to
     * "21".
     */
    val ftpSettings: Flow<FtpConfig> = context.dataStore.data.map { preferences ->
        FtpConfig(
            host = preferences[FTP_HOST] ?: "",
            port = preferences[FTP_PORT] ?: "21",
            user = preferences[FTP_USER] ?: "",
            password = preferences[FTP_PASSWORD] ?: "",
            remotePath = preferences[FTP_REMOTE_PATH] ?: ""
        )
    }

    /**
     * This stays null until saveInstanceId is called, since nothing in this class creates an id.
     */
    val instanceId: Flow<String?> = context.dataStore.data.map { preferences ->
        preferences[INSTANCE_ID]
    }

    suspend fun saveInstanceId(id: String) {
        context.dataStore.edit { preferences ->
            preferences[INSTANCE_ID] = id
        }
    }

    /**
     * All three keys are written in one edit, so readers never see a new email paired with an old
     * login flag.
     */
    suspend fun saveLoginState(isLoggedIn: Boolean, email: String, isBiometricEnabled: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[IS_LOGGED_IN] = isLoggedIn
            preferences[EMAIL] = email
            preferences[IS_BIOMETRIC_ENABLED] = isBiometricEnabled
        }
    }

    /**
     * The port is stored as the given string, with no check that it is numeric.
     */
    suspend fun saveMysqlSettings(config: MysqlConfig) {
        context.dataStore.edit { preferences ->
            preferences[MYSQL_HOST] = config.host
            preferences[MYSQL_PORT] = config.port
            preferences[MYSQL_USER] = config.user
            preferences[MYSQL_PASSWORD] = config.password
            preferences[MYSQL_DATABASE] = config.databaseName
        }
    }

    suspend fun saveFtpSettings(config: FtpConfig) {
        context.dataStore.edit { preferences ->
            preferences[FTP_HOST] = config.host
            preferences[FTP_PORT] = config.port
            preferences[FTP_USER] = config.user
            preferences[FTP_PASSWORD] = config.password
            preferences[FTP_REMOTE_PATH] = config.remotePath
        }
    }

    /**
     * Only the flag is reset; the email, the biometric setting and the connection settings stay
     * stored.
     */
    suspend fun logout() {
        context.dataStore.edit { preferences ->
            preferences[IS_LOGGED_IN] = false
        }
    }
}
