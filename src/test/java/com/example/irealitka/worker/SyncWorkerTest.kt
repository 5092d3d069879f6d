/*
 * Runs SyncWorker and SettingsViewModel's database setup against a MariaDB server expected on the
 * local machine at port 3306, with its own user and test database. setUp installs a synchronous
 * test WorkManager and stores the MySQL and FTP settings the code under test reads. jdbc() opens
 * separate connections, so tests can compare server rows with the Room contents or change the
 * server behind the app's back. idleUntil runs the main looper until a condition holds and throws
 * from check after 20 s.
 */
package com.example.irealitka.worker

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.ListenableWorker.Result
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.*
import com.example.irealitka.IRealitkaApp
import com.example.irealitka.data.local.entity.*
import com.example.irealitka.preferences.*
import com.example.irealitka.ui.auth.SettingsViewModel
import java.sql.Connection
import java.sql.DriverManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SyncWorkerTest {
    private val app = ApplicationProvider.getApplicationContext<IRealitkaApp>()
    private val prefs = app.userPreferences
    private val db = MysqlConfig("127.0.0.1", "3306", "irealitka", "irealitka", "irealitka_test")

    @Before
    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        runBlocking {
            prefs.saveMysqlSettings(db)
            prefs.saveFtpSettings(FtpConfig("127.0.0.1", "2121", "ftp", "heslo", "/www"))
        }
    }

    /** Later tests' queued syncs must not reach the shared server: no host configured. */
    @After
    fun tearDown() = runBlocking { prefs.saveMysqlSettings(db.copy(host = "")) }

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** A settings view model once its init has copied the stored settings into its fields. */
    private fun settingsVm(onSync: suspend () -> Unit = {}) =
        SettingsViewModel(prefs, onSync).also { vm -> idleUntil { vm.ftpRemotePath.isNotEmpty() } }

    private fun initDb(vm: SettingsViewModel, drop: Boolean = true): String {
        var msg: String? = null
        // dropExisting chooses between recreating the tables and only creating the missing ones;
        // the message arrives through the callback.
        vm.initializeDatabase(app, dropExisting = drop) { msg = it }
        idleUntil { msg != null }
        return msg!!
    }

    /**
     * Reads the unique work named "sync", which the database setup is checked to start.
     */
    private fun syncWork() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("sync").get()

    private fun sync() = runBlocking { TestListenableWorkerBuilder<SyncWorker>(app).build().doWork() }

    private fun <T> jdbc(block: (Connection) -> T) =
        DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/irealitka_test", "irealitka", "irealitka").use(block)

    private fun rows(table: String) = jdbc { c ->
        val rs = c.createStatement().executeQuery("SELECT * FROM $table ORDER BY id")
        // Each row becomes its column values in table order, sorted by id, so the expected lists
        // must follow the server's column order.
        buildList { while (rs.next()) add((1..rs.metaData.columnCount).map { rs.getObject(it) }) }
    }

    @Test
    fun initializedServerSyncsBothWays() = runBlocking {
        var initialSync = false
        assertEquals("Databáze byla inicializována a synchronizace spuštěna.", initDb(settingsVm { initialSync = true }))
        assertTrue(initialSync)
        idleUntil { syncWork().single().state.isFinished }
        assertEquals(WorkInfo.State.SUCCEEDED, syncWork().single().state)

        val agents = listOf(AgentEntity(1, "Jana Nová", "j@rk.cz", "601", "Byty", "file:///a.jpg"), AgentEntity(2, "Petr", "p@rk.cz", "602", ""))
        val props = listOf(
            PropertyEntity(1, "Dlouhá 5", 4.99e6, "3+kk", "", "Byt", 1, 50.09, 14.42, listOf("file:///1.jpg", "file:///1.mp4")),
            PropertyEntity(2, "Polní 1", 7.5e6, "5+1", "800 m²", "Dům", 2, 49.19, 16.6, listOf("file:///2.jpg", "file:///3.jpg"))
        )
        val clients = listOf(ClientEntity(1, "Eva Dvořáková", "e@x.cz", "603", 2, 1), ClientEntity(2, "Karel", "k@x.cz", "604", null, 2, "file:///k.jpg"))
        agents.forEach { app.agentRepository.insertAgent(it) }
        props.forEach { app.propertyRepository.insertProperty(it) }
        clients.forEach { app.clientRepository.insertClient(it) }
        assertEquals(Result.success(), sync())
        assertEquals(agents.map { listOf(it.id, it.name, it.email, it.phone, it.bio, it.photoUrl) }, rows("agents"))
        // Media URLs are stored on the server in one column, joined with commas.
        assertEquals(props.map { listOf(it.id, it.address, it.price, it.layout, it.landLayout, it.description, it.agentId, it.latitude, it.longitude, it.mediaUrls.joinToString(",")) }, rows("properties"))
        assertEquals(clients.map { listOf(it.id, it.name, it.email, it.phone, it.interestPropertyId, it.agentId, it.photoUrl) }, rows("clients"))
        assertEquals(clients, app.clientRepository.allClients.first())
        assertEquals(props, app.propertyRepository.allProperties.first())

        val remote = PropertyEntity(3, "Nová 1", 2.1e6, "1+1", "", "Byt", 2, 50.03, 15.2, emptyList())
        jdbc { c ->
            val st = c.prepareStatement("INSERT INTO properties VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")
            // The remote row gets an empty media string, which the next sync must turn back into
            // an empty list for the comparison with remote to hold.
            with(remote) { listOf(id, address, price, layout, landLayout, description, agentId, latitude, longitude, "") }
                .forEachIndexed { i, v -> st.setObject(i + 1, v) }
            st.executeUpdate()
        }
        assertEquals(Result.success(), sync())
        assertEquals(props + remote, app.propertyRepository.allProperties.first())

        // The other button creates what is missing and keeps the existing rows.
        assertEquals("Databáze byla inicializována a synchronizace spuštěna.", initDb(settingsVm(), drop = false))
        idleUntil { syncWork().single().state.isFinished }
        assertEquals(3, rows("properties").size)
    }

    @Test
    fun blankHostFailsAndUnreachableServerRetries() {
        runBlocking { prefs.saveMysqlSettings(db.copy(host = "")) }
        // A blank host is a permanent failure, whereas a closed port counts as temporary and asks
        // for a retry.
        assertEquals(Result.failure(), sync())
        runBlocking { prefs.saveMysqlSettings(db.copy(port = "1")) }
        assertEquals(Result.retry(), sync())

        // A run that fails after connecting (no tables) retries and closes its session: the server counts none as aborted.
        runBlocking { prefs.saveMysqlSettings(db) }
        // With the tables gone, the sync connects but its queries fail.
        jdbc { it.createStatement().execute("DROP TABLE IF EXISTS clients, properties, agents") }
        // Reads the last column of the first row as a number: the Value of a SHOW STATUS row or
        // the COUNT(*) result.
        fun status(sql: String) = jdbc { c -> c.createStatement().executeQuery(sql).let { it.next(); it.getLong(it.metaData.columnCount) } }
        fun aborted() = status("SHOW GLOBAL STATUS LIKE 'Aborted_clients'")
        val abortedBefore = aborted()
        assertEquals(Result.retry(), sync())
        // jdbc() itself holds one connection for the user, so a count of 1 means the worker's
        // session has ended.
        idleUntil { status("SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE USER = 'irealitka'") == 1L }
        // An unchanged Aborted_clients counter means that session was closed properly rather than
        // dropped.
        assertEquals(abortedBefore, aborted())
    }

    @Test
    fun initializeWithWrongPortReportsError() {
        var initialSync = false
        val vm = settingsVm { initialSync = true }
        vm.mysqlPort = "1"
        // A failed connection reports a message starting with "Chyba:" and neither calls onSync
        // nor queues the sync work.
        assertTrue(initDb(vm).startsWith("Chyba:"))
        assertFalse(initialSync)
        assertTrue(syncWork().isEmpty())
    }

    @Test
    fun savedSettingsShowInNewViewModel() {
        fun SettingsViewModel.fields() = listOf(mysqlHost, mysqlPort, mysqlUser, mysqlPassword, mysqlDatabase, ftpHost, ftpPort, ftpUser, ftpPassword, ftpRemotePath)
        val vm = settingsVm()
        vm.mysqlHost = "db.rk.cz"; vm.mysqlPort = "3307"; vm.mysqlUser = "rk"; vm.mysqlPassword = "tajné"; vm.mysqlDatabase = "rk"
        vm.ftpHost = "ftp.rk.cz"; vm.ftpPort = "2121"; vm.ftpUser = "web"; vm.ftpPassword = "h2"; vm.ftpRemotePath = "/web"
        vm.saveSettings()
        // Waits until the FTP path reaches the store before a new view model loads the settings;
        // all ten fields must then match.
        idleUntil { runBlocking { prefs.ftpSettings.first() }.remotePath == "/web" }
        assertEquals(vm.fields(), settingsVm().fields())
    }
}
