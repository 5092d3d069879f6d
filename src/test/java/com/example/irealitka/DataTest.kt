/*
 * Checks persistence of the Room database and the preferences. The first test writes through the
 * app's repositories, closes the database and opens a new instance on the same file. It then reads
 * the rows back and confirms that inserting with an existing id replaces the row, and that update
 * and delete work. The second test saves MySQL and FTP settings through separate UserPreferences
 * instances and reads them through a third.
 */
package com.example.irealitka

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.example.irealitka.data.local.AppDatabase
import com.example.irealitka.data.local.entity.AgentEntity
import com.example.irealitka.data.local.entity.ClientEntity
import com.example.irealitka.data.local.entity.PropertyEntity
import com.example.irealitka.preferences.FtpConfig
import com.example.irealitka.preferences.MysqlConfig
import com.example.irealitka.preferences.UserPreferences
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataTest {
    private val app = ApplicationProvider.getApplicationContext<IRealitkaApp>()

    @Test
    fun appDatabaseKeepsRowsAcrossRestartAndInsertOrUpdateReplaces() = runBlocking {
        val agentId = app.agentRepository.insertAgent(AgentEntity(name = "Jana", email = "j@x.cz", phone = "1", bio = "b"))
        // Id 0 is passed, and the id returned by the insert is used afterwards, hence
        // property.copy(id = propertyId) in the comparison.
        val property = PropertyEntity(0, "Dlouhá 1", 2.5e6, "2+kk", "50", "Byt", agentId, 50.1, 14.4, listOf("file:///a.jpg", "file:///b.mp4"))
        val propertyId = app.propertyRepository.insertProperty(property)
        app.clientRepository.insertClient(ClientEntity(name = "Petr", email = "p@x.cz", phone = "2", interestPropertyId = null, agentId = agentId))
        // The app's database is closed first, so the new instance below opens the same file rather
        // than sharing the connection.
        app.database.close()

        // A new instance on the same file, as after a restart of the app.
        val db = Room.databaseBuilder(app, AppDatabase::class.java, "irealitka_db").build()
        // Data-class equality covers every field, including the two-element mediaUrls list read
        // back from storage.
        assertEquals(property.copy(id = propertyId), db.propertyDao().getPropertyById(propertyId))
        val client = db.clientDao().getAllClients().first().single()
        // A null interestPropertyId must come back null, not 0.
        assertEquals(listOf(null, agentId), listOf(client.interestPropertyId, client.agentId))
        assertEquals(listOf("Jana"), db.agentDao().getAllAgents().first().map { it.name })

        // Sync inserts rows whose ids exist locally: the row is replaced, not doubled.
        db.agentDao().insertAgent(AgentEntity(agentId, "Jana Nová", "j@x.cz", "1", "b", "file:///j.jpg"))
        // An empty media list must survive the update as an empty list.
        db.propertyDao().updateProperty(property.copy(id = propertyId, mediaUrls = emptyList()))
        assertEquals(listOf("Jana Nová"), db.agentDao().getAllAgents().first().map { it.name })
        assertEquals(emptyList<String>(), db.propertyDao().getAllPropertiesList().single().mediaUrls)
        db.clientDao().deleteClient(client)
        // After the delete, a lookup by the same id finds nothing.
        assertNull(db.clientDao().getClientById(client.id))
        db.close()
    }

    @Test
    fun settingsReadBackFromANewPreferencesInstance() = runBlocking {
        // Each save uses its own instance, so the read below cannot come from an object that did
        // the writing.
        UserPreferences(app).saveMysqlSettings(MysqlConfig("db.local", "3307", "u", "p", "irealitka"))
        UserPreferences(app).saveFtpSettings(FtpConfig("ftp.local", "2121", "f", "q", "www"))
        val prefs = UserPreferences(app)
        assertEquals(MysqlConfig("db.local", "3307", "u", "p", "irealitka"), prefs.mysqlSettings.first())
        assertEquals(FtpConfig("ftp.local", "2121", "f", "q", "www"), prefs.ftpSettings.first())
    }
}
