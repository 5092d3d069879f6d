/*
 * Synchronises the app's local agents, properties and clients with a MariaDB/MySQL server over
 * JDBC as a background WorkManager job. It reads connection settings from user preferences and
 * opens one connection that every step shares. For each table it first pushes every local row to
 * the server as an upsert, then reads every remote row back and inserts it through the matching
 * repository. Tables run in a fixed order: agents, then properties, then clients. Because each
 * push comes before its pull, the pull sees the rows just pushed. The connection is closed on both
 * the success path and the exception path.
 */
package com.example.irealitka.worker

import android.content.Context
import android.util.Log

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.example.irealitka.IRealitkaApp
import com.example.irealitka.data.local.entity.AgentEntity
import com.example.irealitka.data.local.entity.ClientEntity
import com.example.irealitka.data.local.entity.PropertyEntity

import java.sql.Connection
import java.sql.DriverManager
import java.sql.Types

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

class SyncWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    /**
     * Runs entirely on Dispatchers.IO because JDBC calls block. It ends in one of three outcomes:
     * failure for a blank host, retry for any exception inside the try, and success otherwise.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        // The cast sits outside the try, so an application of another type throws out of doWork
        // instead of producing a retry.
        val app = applicationContext as IRealitkaApp
        val propertyRepository = app.propertyRepository
        val agentRepository = app.agentRepository
        val clientRepository = app.clientRepository
        val userPreferences = app.userPreferences
        // Held outside the try, so that a run that fails after connecting still closes it.
        var connection: Connection? = null

        try {
            // first() takes the current settings snapshot and stops collecting, so later
            // preference changes do not affect this run.
            val settings = userPreferences.mysqlSettings.first()
            // A blank host returns failure rather than retry, so WorkManager does not keep
            // rescheduling a sync that has nowhere to connect.
            if (settings.host.isBlank()) {
                return@withContext Result.failure()
            }

            val jdbcUrl = "jdbc:mariadb://${settings.host}:${settings.port}/${settings.databaseName}"
            // Loading the driver class registers it with DriverManager before getConnection. If
            // the driver is absent, the ClassNotFoundException lands in the catch and the work is
            // retried.
            Class.forName("org.mariadb.jdbc.Driver")
            connection = DriverManager.getConnection(jdbcUrl, settings.user, settings.password)

            // PUSH local data to MySQL
            
            // Agents
            val localAgents = agentRepository.allAgents.first()
            for (agent in localAgents) {
                // Parameters 1 to 6 fill the INSERT and 7 to 11 repeat the non-key fields for the
                // UPDATE branch. The setters below must keep both groups in the same order as
                // these column lists.
                val sql = "INSERT INTO agents (id, name, email, phone, bio, photoUrl) VALUES (?, ?, ?, ?, ?, ?) " +
                        "ON DUPLICATE KEY UPDATE name=?, email=?, phone=?, bio=?, photoUrl=?"
                // A fresh statement is prepared for each agent and closed by use once
                // executeUpdate returns.
                val stmt = connection.prepareStatement(sql)
                stmt.setLong(1, agent.id)
                stmt.setString(2, agent.name)
                stmt.setString(3, agent.email)
                stmt.setString(4, agent.phone)
                stmt.setString(5, agent.bio)
                stmt.setString(6, agent.photoUrl)
                stmt.setString(7, agent.name)
                stmt.setString(8, agent.email)
                stmt.setString(9, agent.phone)
                stmt.setString(10, agent.bio)
                stmt.setString(11, agent.photoUrl)
                stmt.use { it.executeUpdate() }
            }

            // PULL remote agents
            val stmtAgent = connection.createStatement()
            val rsAgent = stmtAgent.executeQuery("SELECT * FROM agents")
            while (rsAgent.next()) {
                // Columns are read by name, so the remote table's column names must match these
                // strings.
                val remoteAgent = AgentEntity(
                    id = rsAgent.getLong("id"),
                    name = rsAgent.getString("name"),
                    email = rsAgent.getString("email"),
                    phone = rsAgent.getString("phone"),
                    bio = rsAgent.getString("bio"),
                    photoUrl = rsAgent.getString("photoUrl")
                )
                // Remote rows are written locally one at a time.
                agentRepository.insertAgent(remoteAgent)
            }
            // Closing the statement closes its result set too.
            stmtAgent.close()

            // Properties
            val localProperties = propertyRepository.allProperties.first()
            for (prop in localProperties) {
                // This follows the same upsert layout as agents: 10 insert parameters, then 9
                // update parameters that repeat every field except id.
                val sql = "INSERT INTO properties (id, address, price, layout, landLayout, description, agentId, latitude, longitude, mediaUrls) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) " +
                        "ON DUPLICATE KEY UPDATE address=?, price=?, layout=?, landLayout=?, description=?, agentId=?, latitude=?, longitude=?, mediaUrls=?"
                val stmt = connection.prepareStatement(sql)
                stmt.setLong(1, prop.id)
                stmt.setString(2, prop.address)
                stmt.setDouble(3, prop.price)
                stmt.setString(4, prop.layout)
                stmt.setString(5, prop.landLayout)
                stmt.setString(6, prop.description)
                stmt.setLong(7, prop.agentId)
                stmt.setDouble(8, prop.latitude)
                stmt.setDouble(9, prop.longitude)
                // The list is flattened to one comma-joined string, and the pull splits it back
                // apart. For example, ["a","b"] becomes "a,b", while an empty list becomes "".
                val urlsString = prop.mediaUrls.joinToString(",")
                stmt.setString(10, urlsString)
                
                stmt.setString(11, prop.address)
                stmt.setDouble(12, prop.price)
                stmt.setString(13, prop.layout)
                stmt.setString(14, prop.landLayout)
                stmt.setString(15, prop.description)
                stmt.setLong(16, prop.agentId)
                stmt.setDouble(17, prop.latitude)
                stmt.setDouble(18, prop.longitude)
                stmt.setString(19, urlsString)
                stmt.use { it.executeUpdate() }
            }

            // PULL remote properties
            val stmtProp = connection.createStatement()
            val rsProp = stmtProp.executeQuery("SELECT * FROM properties")
            while (rsProp.next()) {
                // A NULL column is treated as "". The blank check below then gives an empty list
                // instead of [""], which is what split would return.
                val urlsStr = rsProp.getString("mediaUrls") ?: ""
                val remoteProp = PropertyEntity(
                    id = rsProp.getLong("id"),
                    address = rsProp.getString("address"),
                    price = rsProp.getDouble("price"),
                    layout = rsProp.getString("layout"),
                    landLayout = rsProp.getString("landLayout"),
                    description = rsProp.getString("description"),
                    agentId = rsProp.getLong("agentId"),
                    latitude = rsProp.getDouble("latitude"),
                    longitude = rsProp.getDouble("longitude"),
                    mediaUrls = if (urlsStr.isBlank()) emptyList() else urlsStr.split(",")
                )
                propertyRepository.insertProperty(remoteProp)
            }
            stmtProp.close()

            // Clients
            val localClients = clientRepository.allClients.first()
            for (client in localClients) {
                val sql = "INSERT INTO clients (id, name, email, phone, interestPropertyId, agentId, photoUrl) VALUES (?, ?, ?, ?, ?, ?, ?) " +
                        "ON DUPLICATE KEY UPDATE name=?, email=?, phone=?, interestPropertyId=?, agentId=?, photoUrl=?"
                val stmt = connection.prepareStatement(sql)
                stmt.setLong(1, client.id)
                stmt.setString(2, client.name)
                stmt.setString(3, client.email)
                stmt.setString(4, client.phone)
                // Nullable foreign keys are sent as SQL NULL typed BIGINT, because setLong cannot
                // take a null. The same pattern repeats for the update parameters 11 and 12.
                if (client.interestPropertyId != null) stmt.setLong(5, client.interestPropertyId) else stmt.setNull(5, Types.BIGINT)
                if (client.agentId != null) stmt.setLong(6, client.agentId) else stmt.setNull(6, Types.BIGINT)
                stmt.setString(7, client.photoUrl)
                
                stmt.setString(8, client.name)
                stmt.setString(9, client.email)
                stmt.setString(10, client.phone)
                if (client.interestPropertyId != null) stmt.setLong(11, client.interestPropertyId) else stmt.setNull(11, Types.BIGINT)
                if (client.agentId != null) stmt.setLong(12, client.agentId) else stmt.setNull(12, Types.BIGINT)
                stmt.setString(13, client.photoUrl)
                stmt.use { it.executeUpdate() }
            }

            // PULL remote clients
            val stmtClient = connection.createStatement()
            val rsClient = stmtClient.executeQuery("SELECT * FROM clients")
            while (rsClient.next()) {
                // wasNull() only reports on the column read just before it
                val interestId = rsClient.getLong("interestPropertyId")
                // getLong returns 0 for SQL NULL, so the flag taken right after it keeps a missing
                // reference apart from a real id of 0. For example, a NULL agentId becomes null
                // locally rather than 0.
                val interestIsNull = rsClient.wasNull()
                val agentId = rsClient.getLong("agentId")
                val agentIsNull = rsClient.wasNull()
                val remoteClient = ClientEntity(
                    id = rsClient.getLong("id"),
                    name = rsClient.getString("name"),
                    email = rsClient.getString("email"),
                    phone = rsClient.getString("phone"),
                    interestPropertyId = if (interestIsNull) null else interestId,
                    agentId = if (agentIsNull) null else agentId,
                    photoUrl = rsClient.getString("photoUrl")
                )
                clientRepository.insertClient(remoteClient)
            }
            stmtClient.close()

            // On success the connection is closed here. On an exception, the catch block closes it
            // instead.
            connection.close()
            return@withContext Result.success()

        } catch (e: Exception) {
            Log.e("SyncWorker", "Error syncing data via JDBC", e)
            // The connection is null if the failure came before getConnection. runCatching keeps a
            // failing close from replacing the retry result.
            runCatching { connection?.close() }
            // Retry lets WorkManager run the whole sync again later. Rows already pushed or pulled
            // before the failure stay in place, and the rerun resolves duplicate keys with the
            // UPDATE branch instead of failing on them.
            return@withContext Result.retry()
        }
    }
}
