/*
 * Tests PublishWorker and PublishScreen against a MockFtpServer FakeFtpServer. The server is built
 * and started with each test instance and holds one account rooted at the top of an in-memory Unix
 * filesystem. ftpSettings stores the server's real port, a password and the remote directory www
 * in preferences, which the worker and screen read. remote() reads uploaded files back from /www,
 * so the checks inspect exactly what the worker sent.
 */
package com.example.irealitka.worker

import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker.Result
import androidx.work.testing.TestListenableWorkerBuilder
import com.example.irealitka.IRealitkaApp
import com.example.irealitka.data.local.entity.AgentEntity
import com.example.irealitka.data.local.entity.PropertyEntity
import com.example.irealitka.preferences.FtpConfig
import com.example.irealitka.preferences.MysqlConfig
import com.example.irealitka.ui.publish.PublishScreen
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.mockftpserver.fake.FakeFtpServer
import org.mockftpserver.fake.UserAccount
import org.mockftpserver.fake.filesystem.DirectoryEntry
import org.mockftpserver.fake.filesystem.FileEntry
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PublishTest {
    @get:Rule val compose = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<IRealitkaApp>()
    private val ftp = FakeFtpServer().apply {
        // Port 0 lets the system pick a free port; after start() the property holds the bound one.
        serverControlPort = 0
        addUserAccount(UserAccount("web", "heslo", "/"))
        fileSystem = UnixFakeFileSystem().apply { add(DirectoryEntry("/")) }
        start()
    }

    @After fun stop() = ftp.stop()

    private fun ftpSettings(password: String) = runBlocking {
        app.userPreferences.saveFtpSettings(FtpConfig("127.0.0.1", ftp.serverControlPort.toString(), "web", password, "www"))
    }

    /**
     * A missing path gives a null entry and the cast throws, failing the test.
     */
    private fun remote(path: String) = (ftp.fileSystem.getEntry("/www/$path") as FileEntry).createInputStream().readBytes()

    private fun page(path: String) = String(remote(path), Charsets.UTF_8)

    @Test
    fun publishWorkerUploadsPagesAndMediaAndFailsOnWrongPassword() = runBlocking {
        val photo = File(app.filesDir, "dum.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val agent = app.agentRepository.insertAgent(AgentEntity(name = "Jana Nová", email = "jana@x.cz", phone = "777 123 456", bio = "Makléřka"))
        // The address contains <, > and & to check HTML escaping. The second property has a
        // fractional price and an agent id with no agent behind it.
        val p1 = app.propertyRepository.insertProperty(PropertyEntity(0, "Na Příkopě <1> & spol.", 3500000.0, "3+kk", "500 m²", "Slunný byt", agent, 0.0, 0.0, listOf(Uri.fromFile(photo).toString())))
        val p2 = app.propertyRepository.insertProperty(PropertyEntity(0, "Krátká 2", 1990000.5, "2+1", "", "", 999, 0.0, 0.0, emptyList()))
        ftpSettings("heslo")

        assertEquals(Result.success(), TestListenableWorkerBuilder<PublishWorker>(app).build().doWork())
        val index = page("index.html")
        // Whole prices print without ".0", so 3500000.0 becomes "3500000", while 1990000.5 keeps
        // its fraction.
        assertTrue(index.contains("<html lang=\"cs\">") && index.contains("href=\"property_$p1.html\">Na Příkopě &lt;1&gt; &amp; spol.</a> – 3500000 Kč – 3+kk"))
        assertTrue(index.contains("href=\"property_$p2.html\">Krátká 2</a> – 1990000.5 Kč – 2+1"))
        val detail = page("property_$p1.html")
        // The photo is uploaded under media/ with its own file name and linked from the detail
        // page, which also links to the agent's page.
        listOf("Slunný byt", "500 m²", "<img src=\"media/dum.jpg\"", "<a href=\"agent_$agent.html\">Jana Nová</a>").forEach { assertTrue(it, detail.contains(it)) }
        assertTrue(page("property_$p2.html").contains("Makléř není přiřazen."))
        val agentPage = page("agent_$agent.html")
        listOf("Jana Nová", "jana@x.cz", "777 123 456", "Makléřka").forEach { assertTrue(it, agentPage.contains(it)) }
        assertArrayEquals(byteArrayOf(1, 2, 3), remote("media/dum.jpg"))

        ftpSettings("spatne")
        // A rejected login ends the run with failure, not retry.
        assertEquals(Result.failure(), TestListenableWorkerBuilder<PublishWorker>(app).build().doWork())
    }

    @Test
    fun publishScreenShowsServerStateAndPublishes() {
        ftpSettings("heslo")
        // Port 1 is expected to refuse connections, so the screen must report MySQL as unavailable
        // while FTP answers.
        runBlocking { app.userPreferences.saveMysqlSettings(MysqlConfig("127.0.0.1", "1", "u", "p", "db")) }
        compose.setContent { PublishScreen(app, onLogout = {}) }
        val shown = { text: String -> compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() } }
        shown("FTP server: dostupný")
        shown("MySQL server: nedostupný")
        // hasClickAction picks the button rather than a non-clickable node with the same text.
        compose.onNode(hasText("Publikovat") and hasClickAction()).performClick()
        shown("Publikování dokončeno")
    }
}
