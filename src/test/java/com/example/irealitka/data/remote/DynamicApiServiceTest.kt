/*
 * Tests DynamicApiService against RestBackendStub, a local HTTP backend. Before each test the stub
 * is started and the stored MySQL settings point at its port; afterwards it is stopped. One test
 * posts lists through the service, reads them back and checks the service is cached until the port
 * changes. The other posts raw JSON and checks which missing fields make reading fail.
 */
package com.example.irealitka.data.remote

import androidx.test.core.app.ApplicationProvider
import com.example.irealitka.IRealitkaApp
import com.example.irealitka.data.model.*
import com.example.irealitka.preferences.MysqlConfig
import com.squareup.moshi.JsonDataException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.RestBackendStub

@RunWith(RobolectricTestRunner::class)
class DynamicApiServiceTest {
    private val prefs = ApplicationProvider.getApplicationContext<IRealitkaApp>().userPreferences
    private val backend = RestBackendStub()

    private fun pointAt(port: Int) = runBlocking { prefs.saveMysqlSettings(MysqlConfig("127.0.0.1", "$port", "u", "p", "db")) }

    @Before
    fun setUp() {
        backend.start()
        pointAt(backend.port)
    }

    @After
    fun tearDown() = backend.stop()

    @Test
    fun listsPostedAreReadBackAndNewPortGivesNewClient() = runBlocking {
        val dynamic = DynamicApiService(prefs)
        val api = dynamic.getService()
        val agents = listOf(AgentDto(1, "Jana Nová", "j@rk.cz", "601", "Byty"), AgentDto(2, "Petr", "p@rk.cz", "602", ""))
        val clients = listOf(ClientDto(1, "Eva Dvořáková", "e@x.cz", "603", 10, 1), ClientDto(2, "Karel", "k@x.cz", "604", 11, null))
        val properties = listOf(
            PropertyDto(10, "Dlouhá 5, Praha", 4.99e6, "3+kk", "", "Byt", 1, 50.09, 14.42, listOf("file:///1.jpg", "file:///1.mp4")),
            PropertyDto(11, "Polní 1, Brno", 7.5e6, "5+1", "800 m²", "Dům", 2, 49.19, 16.6, listOf("file:///2.jpg"))
        )
        // The lists are stored through the sync calls and read back through the get calls; equal
        // DTOs prove the round trip.
        api.syncAgents(agents)
        api.syncClients(clients)
        api.syncProperties(properties)
        assertEquals(agents, api.getAgents())
        assertEquals(clients, api.getClients())
        assertEquals(properties, api.getProperties())
        // Unchanged settings give the same service instance.
        assertSame(api, dynamic.getService())

        // A second, empty stub on another port shows that the new settings produce a new client
        // that talks to it.
        val other = RestBackendStub().apply { start() }
        pointAt(other.port)
        val moved = dynamic.getService()
        assertNotSame(api, moved)
        assertEquals(emptyList<AgentDto>(), moved.getAgents())
        other.stop()
    }

    /**
     * Posts JSON straight to the stub, bypassing the service's DTOs, so records with missing
     * fields can be stored.
     */
    private fun post(path: String, json: String) {
        val c = URL("http://127.0.0.1:${backend.port}$path").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { it.write(json.toByteArray()) }
        // Reading responseCode sends the request and waits for the reply before the test goes on.
        c.responseCode
    }

    @Test
    fun missingRequiredFieldFailsButClientIdsMayBeAbsent() = runBlocking {
        val api = DynamicApiService(prefs).getService()
        // The agent lacks bio, the client lacks id and the property lacks mediaUrls; each read
        // below must fail.
        post("/agents", """[{"id":1,"name":"J","email":"j@rk.cz","phone":"6"}]""")
        post("/clients", """[{"name":"E","email":"e@x.cz","phone":"6"}]""")
        post("/properties", """[{"id":1,"address":"A","price":1,"layout":"","landLayout":"","description":"","agentId":1,"latitude":0,"longitude":0}]""")
        // assertThrows takes a plain lambda, so each suspend call is wrapped in its own
        // runBlocking.
        for (call in listOf<suspend () -> Any>({ api.getAgents() }, { api.getClients() }, { api.getProperties() })) {
            assertThrows(JsonDataException::class.java) { runBlocking { call() } }
        }
        post("/clients", """[{"id":2,"name":"E","email":"e@x.cz","phone":"6"}]""")
        // With an id present, the missing interestPropertyId and agentId are read as null.
        assertEquals(listOf(ClientDto(2, "E", "e@x.cz", "6", null, null)), api.getClients())
    }
}
