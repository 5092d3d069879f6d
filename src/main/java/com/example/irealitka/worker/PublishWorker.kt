/*
 * Publishes every stored property to an FTP server as static HTML pages plus their media files.
 * doWork loads the properties, FTP settings and agents, then works in three stages: it uploads
 * media through uploadMedia, uploads a detail page for each property and its agent, and finally
 * uploads the index page. Media failures are only logged. The result depends on the page and index
 * uploads, and any thrown exception ends the work as a failure.
 */
package com.example.irealitka.worker

import android.content.Context
import android.net.Uri
import android.util.Log

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.example.irealitka.IRealitkaApp
import com.example.irealitka.preferences.UserPreferences
import com.example.irealitka.util.FtpClient
import com.example.irealitka.util.HtmlGenerator

import java.io.ByteArrayInputStream
import java.io.File
import java.nio.charset.StandardCharsets

import kotlinx.coroutines.flow.first

class PublishWorker(appContext: Context, params: WorkerParameters) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        return try {
            val app = applicationContext as IRealitkaApp
            val propertyRepository = app.propertyRepository
            val agentRepository = app.agentRepository
            val userPreferences = UserPreferences(applicationContext)

            val properties = propertyRepository.getAllPropertiesList()
            if (properties.isEmpty()) {
                Log.d(TAG, "No properties to publish.")
                // Returning here means no settings are read and no FtpClient is created.
                return Result.success()
            }

            val ftpSettings = userPreferences.ftpSettings.first()

            val host = ftpSettings.host
            // A blank or non-numeric port such as "abc" falls back to 21.
            val port = ftpSettings.port.toIntOrNull() ?: 21
            val user = ftpSettings.user
            val pass = ftpSettings.password
            val remoteRoot = ftpSettings.remotePath

            if (host.isBlank()) {
                Log.e(TAG, "FTP Host is blank.")
                // A blank host fails the work outright instead of asking for a retry.
                return Result.failure()
            }

            val ftpClient = FtpClient(host, port, user, pass)

            // Get all agents to map them
            val agentsList = agentRepository.getAllAgents().first()
            // Properties whose agentId has no entry here get a null agent, which skips both their
            // agent photo and their agent page.
            val agentsMap = agentsList.associateBy { it.id }

            // 1. Upload Media Files for all properties and agents
            for (property in properties) {
                for (mediaUrl in property.mediaUrls) {
                    uploadMedia(mediaUrl, ftpClient, remoteRoot)
                }
                val agent = agentsMap[property.agentId]
                // The photo is uploaded once per property, so an agent shared by three properties
                // is uploaded three times.
                val photoUrl = agent?.photoUrl
                if (photoUrl != null) {
                    uploadMedia(photoUrl, ftpClient, remoteRoot)
                }
            }

            // 2. Generate & Upload HTML files
            // False once a detail page fails to upload; the work then fails even if the index uploads.
            var pagesUploaded = true
            // Iterate over all properties
            for (property in properties) {
                val agent = agentsMap[property.agentId]

                // Generate and upload Property Detail page
                val propertyHtml = HtmlGenerator.generatePropertyDetailHtml(property, agent)
                val propFileName = "property_${property.id}.html"
                // With remoteRoot "site" or "site/" this gives "site/property_7.html". With an
                // empty root it gives just "property_7.html".
                val propRemotePath = if (remoteRoot.endsWith("/")) "$remoteRoot$propFileName" else if (remoteRoot.isEmpty()) propFileName else "$remoteRoot/$propFileName"
                // The upload sits left of && so it still runs after an earlier failure; swapped
                // operands would short-circuit and skip it.
                pagesUploaded = ftpClient.uploadStream(ByteArrayInputStream(propertyHtml.toByteArray(StandardCharsets.UTF_8)), propRemotePath) && pagesUploaded

                // Generate and upload Agent Detail page for this property's agent
                if (agent != null) {
                    val agentHtml = HtmlGenerator.generateAgentDetailHtml(agent)
                    val agentFileName = "agent_${agent.id}.html"
                    val agentRemotePath = if (remoteRoot.endsWith("/")) "$remoteRoot$agentFileName" else if (remoteRoot.isEmpty()) agentFileName else "$remoteRoot/$agentFileName"
                    // The agent page is regenerated and re-sent for each property the agent
                    // appears on.
                    pagesUploaded = ftpClient.uploadStream(ByteArrayInputStream(agentHtml.toByteArray(StandardCharsets.UTF_8)), agentRemotePath) && pagesUploaded
                }
            }

            // Generate and upload main index page
            val indexHtml = HtmlGenerator.generatePropertyListHtml(properties)
            val indexRemotePath = if (remoteRoot.endsWith("/")) "${remoteRoot}index.html" else if (remoteRoot.isEmpty()) "index.html" else "$remoteRoot/index.html"
            val success = ftpClient.uploadStream(ByteArrayInputStream(indexHtml.toByteArray(StandardCharsets.UTF_8)), indexRemotePath)

            // The index and every detail page must have uploaded; media failures are only logged.
            if (success && pagesUploaded) Result.success() else Result.failure()
        } catch (e: Exception) {
            Log.e(TAG, "Error publishing properties", e)
            // Exceptions from the settings flow, repositories or FtpClient end here as failure,
            // not retry.
            Result.failure()
        }
    }

    private suspend fun uploadMedia(mediaUrlStr: String, ftpClient: FtpClient, remoteRoot: String) {
        try {
            val uri = Uri.parse(mediaUrlStr)
            val localFile = if (uri.scheme == "file") {
                // A file URI without a path throws here and is caught below, so that media item is
                // logged and skipped.
                File(uri.path!!)
            } else {
                // Otherwise use the URI's path component as a local path
                File(uri.path ?: "")
            }

            // Files missing locally are skipped without any log entry.
            if (localFile.exists()) {
                val mediaFolder = "media/"
                val remoteMediaPath = if (remoteRoot.endsWith("/")) "${remoteRoot}${mediaFolder}" else if (remoteRoot.isEmpty()) mediaFolder else "$remoteRoot/$mediaFolder"

                // Only the file name is kept, so same-named files from different folders map to
                // one remote path. The result of uploadFile is not checked.
                val remoteFilePath = "$remoteMediaPath${localFile.name}"
                ftpClient.uploadFile(localFile, remoteFilePath)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to upload media: $mediaUrlStr", e)
        }
    }

    companion object {
        private const val TAG = "PublishWorker"
    }
}
