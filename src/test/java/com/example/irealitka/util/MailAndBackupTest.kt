/*
 * Exercises the app's e-mail and backup features through its view models, with a GreenMail SMTP
 * server started before and stopped after each test. View-model coroutines move between IO threads
 * and the Robolectric main looper, so until() keeps idling that looper until a condition holds.
 * result() uses until() to turn a callback API into a returned value. Sent mail is inspected
 * through the server's received messages, with last() being the newest.
 */
package com.example.irealitka.util

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.example.irealitka.Config
import com.example.irealitka.IRealitkaApp
import com.example.irealitka.data.local.entity.AgentEntity
import com.example.irealitka.data.local.entity.ClientEntity
import com.example.irealitka.data.local.entity.PropertyEntity
import com.example.irealitka.enqueueSyncOnce
import com.example.irealitka.ui.auth.LoginViewModel
import com.example.irealitka.ui.auth.SettingsViewModel
import com.example.irealitka.ui.client.ClientAddEditViewModel
import com.icegreen.greenmail.util.GreenMail
import com.icegreen.greenmail.util.ServerSetup
import jakarta.mail.internet.MimeMultipart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.produceIn
import kotlinx.coroutines.plus
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MailAndBackupTest {
    private val app = ApplicationProvider.getApplicationContext<IRealitkaApp>()
    /**
     * The account is registered with Config's SMTP credentials, so a sender logging in with them
     * is accepted.
     */
    private val mail = GreenMail(ServerSetup(587, "127.0.0.1", "smtp")).apply { setUser(Config.SMTP_USER, Config.SMTP_PASSWORD) }
    private val settings = SettingsViewModel(app.userPreferences, onInitialSync = { enqueueSyncOnce(app) })

    @Before fun start() = mail.start()
    @After fun stop() = mail.stop()

    /** Runs the main looper until [done] holds (view-model coroutines hop between IO and main). */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        // Sleeping between idles lets the IO threads progress; once the 15 s deadline passes, the
        // final assertTrue fails the test.
        while (!done() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertTrue(done())
    }

    /**
     * The callback stores its argument and until() waits for it, so T must be non-null; a callback
     * that never fires fails the test after 15 s.
     */
    private fun <T : Any> result(call: ((T) -> Unit) -> Unit): T { var r: T? = null; call { r = it }; until { r != null }; return r!! }

    private fun last() = mail.receivedMessages.last()

    /** The decoded body (no content handlers: android-mail's would clash with jakarta.mail's). */
    private fun text() = last().inputStream.reader().readText().replace("\r\n", "\n")

    @Test
    fun mailsFromLoginSettingsAndNewAccountsReachTheServerAndFailureIsReported() {
        runBlocking { app.userPreferences.saveLoginState(false, "jana@example.cz", false) }
        val login = LoginViewModel(app.userPreferences)
        until { login.email == "jana@example.cz" }
        login.password = "Tajné1"
        // The password typed into the form is mailed to the stored address, with Config's SMTP
        // user as sender.
        login.recoverPassword()
        until { login.infoMessage == "Heslo bylo odesláno na váš e-mail." }
        assertEquals("jana@example.cz", last().allRecipients.single().toString())
        assertEquals(Config.SMTP_USER, last().from.single().toString())
        assertTrue(text().contains("Tajné1"))

        // The SQL structure mail carries CREATE TABLE statements, and its body is checked for the
        // properties table with a BIGINT key.
        assertEquals("SQL struktura byla odeslána na it@example.cz", result { settings.sendSqlStructure("it@example.cz", it) })
        assertEquals("SQL struktura databáze", last().subject)
        assertTrue(text().contains("CREATE TABLE IF NOT EXISTS properties (\n    id BIGINT PRIMARY KEY,"))

        // A new client gets its access details; saving it again (an edit) sends nothing.
        val form = ClientAddEditViewModel(app.clientRepository, app.propertyRepository, app.agentRepository, app)
        form.name = "Petr Malý"
        form.email = "petr@example.cz"
        // Saving with -1L creates a new client and sends a mail with its access details; saving
        // again with the stored id is an edit and must send nothing.
        result<Unit> { done -> form.saveClient(-1L) { done(Unit) } }
        assertEquals("petr@example.cz", last().allRecipients.single().toString())
        assertTrue(text().let { it.contains("Petr Malý") && it.contains("Klient") })
        val sent = mail.receivedMessages.size
        val id = runBlocking { app.clientRepository.allClients.first().single().id }
        result<Unit> { done -> form.saveClient(id) { done(Unit) } }
        assertEquals(sent, mail.receivedMessages.size)

        // With the server down, the view model reports the SMTP error instead of throwing, and
        // sendSqlStructureEmail returns false.
        mail.stop()
        login.recoverPassword()
        until { login.errorMessage == "Odeslání e-mailu selhalo. Zkontrolujte nastavení SMTP." }
        runBlocking { assertFalse(EmailSender.sendSqlStructureEmail("it@example.cz")) }
    }

    @Test
    fun backupIsCreatedListedRestoredMailedAndDeleted() = runBlocking {
        // Apostrophes, quotes, semicolons and a newline in text fields, plus fractional and
        // exponent-sized prices, check that the backup writes and reads values back unchanged.
        val a1 = app.agentRepository.insertAgent(AgentEntity(name = "Alena O'Neill", email = "a@x.cz", phone = "1", bio = "Řádek; \"druhý\"\ntřetí"))
        app.agentRepository.insertAgent(AgentEntity(name = "Boris", email = "b@x.cz", phone = "2", bio = "", photoUrl = "file:///p/b.jpg"))
        val p1 = app.propertyRepository.insertProperty(PropertyEntity(0, "Dlouhá 1, Praha", 3500000.5, "3+kk", "500 m²", "Byt; 'hezký'", a1, 50.08, 14.42, listOf("file:///m/1.jpg")))
        app.propertyRepository.insertProperty(PropertyEntity(0, "Krátká 2", 1.0E7, "2+1", "", "", a1, 0.0, 0.0, emptyList()))
        app.clientRepository.insertClient(ClientEntity(name = "Karel", email = "k@x.cz", phone = "3", interestPropertyId = p1, agentId = null))
        val agents = app.agentRepository.allAgents.first()
        val properties = app.propertyRepository.allProperties.first()
        val clients = app.clientRepository.allClients.first()

        assertEquals("Záloha byla úspěšně vytvořena.", result { settings.createBackup(app, it) })
        result<String> { settings.createBackup(app, it) }
        assertEquals(2, settings.backups.size)
        val backup = settings.backups[1]
        // Backups are listed newest first, so index 1 is the first one created.
        assertTrue(settings.backups[0].name > backup.name && backup.length() > 0)

        // Room forbids clearAllTables on the main thread, hence the switch to IO.
        withContext(Dispatchers.IO) { app.database.clearAllTables() }
        app.agentRepository.insertAgent(AgentEntity(name = "Navíc", email = "n@x.cz", phone = "", bio = ""))
        // The extra agent must disappear on restore. produceIn collects on IO: its first element
        // is the current table, and the next one follows the restore.
        val emitted = app.agentRepository.allAgents.produceIn(this + Dispatchers.IO)
        assertEquals(listOf("Navíc"), emitted.receive().map { it.name })
        assertEquals("Záloha byla úspěšně obnovena. Aplikace může vyžadovat restart.", result { settings.restoreBackup(app, backup, it) })
        assertEquals(agents, withTimeout(5000) { emitted.receive() })
        // The producer is a child of runBlocking, which would otherwise wait for it forever.
        emitted.cancel()
        assertEquals(properties, app.propertyRepository.allProperties.first())
        assertEquals(clients, app.clientRepository.allClients.first())

        app.userPreferences.saveLoginState(true, "majitel@example.cz", false)
        assertEquals("Záloha byla odeslána na majitel@example.cz", result { settings.sendBackupEmail(backup, it) })
        // Part 1 of the multipart message is the attachment, which must carry the backup file's
        // name and content.
        val parts = MimeMultipart(last().dataHandler.dataSource)
        assertEquals(backup.name, parts.getBodyPart(1).fileName)
        assertEquals(backup.readText(), parts.getBodyPart(1).inputStream.reader().readText())
        app.userPreferences.saveLoginState(true, "", false)
        assertEquals("Není nastaven e-mail uživatele.", result { settings.sendBackupEmail(backup, it) })

        assertEquals("Záloha byla smazána.", result { settings.deleteBackup(app, backup, it) })
        assertFalse(backup.exists())
        assertEquals(1, settings.backups.size)
    }
}
