/*
 * Uploads a stream or a local file to an FTP server. Each uploadStream call opens a fresh
 * FTPClient connection and logs in. It switches to binary and passive mode, creates the missing
 * parent folders, stores the data and always logs out and disconnects in finally. Every failure is
 * logged and reported as false rather than thrown.
 */
package com.example.irealitka.util

import android.util.Log
import java.io.File
import java.io.InputStream
import org.apache.commons.net.ftp.FTP
import org.apache.commons.net.ftp.FTPClient
import org.apache.commons.net.ftp.FTPReply

/** Uploads files to an FTP server; each upload opens its own connection and reports success. */
class FtpClient(private val host: String, private val port: Int, private val user: String, private val pass: String) {

    /** Stores [input] at [remotePath] (binary, passive), creating the folders the path needs. */
    fun uploadStream(input: InputStream, remotePath: String): Boolean {
        val ftp = FTPClient()
        return try {
            ftp.connect(host, port)
            // The greeting after connect must be a 2xx reply, and the login must succeed.
            // Otherwise the method returns false, and finally still closes the connection.
            if (!FTPReply.isPositiveCompletion(ftp.replyCode) || !ftp.login(user, pass)) {
                Log.e(TAG, "FTP přihlášení k $host selhalo: ${ftp.replyString}")
                return false
            }
            // Binary mode sends the bytes unchanged; ASCII mode would rewrite line endings in
            // images and videos.
            ftp.setFileType(FTP.BINARY_FILE_TYPE)
            ftp.enterLocalPassiveMode()
            makeParentDirs(ftp, remotePath)
            // storeFile returns false on a negative server reply, which is logged with the
            // server's text and returned.
            ftp.storeFile(remotePath, input).also { if (!it) Log.e(TAG, "Nahrání $remotePath selhalo: ${ftp.replyString}") }
        } catch (e: Exception) {
            Log.e(TAG, "Nahrání $remotePath selhalo", e)
            false
        } finally {
            if (ftp.isConnected) {
                // Each cleanup step is wrapped on its own, so a failed logout neither skips the
                // disconnect nor replaces the upload's result.
                runCatching { ftp.logout() }
                runCatching { ftp.disconnect() }
            }
        }
    }

    /** Uploads a local file to [remotePath]. */
    fun uploadFile(file: File, remotePath: String): Boolean = file.inputStream().use { uploadStream(it, remotePath) }

    /** Creates each folder above the file, e.g. "www" and "www/media" for "www/media/a.jpg"; existing ones are left. */
    private fun makeParentDirs(ftp: FTPClient, remotePath: String) {
        // The last segment is the file name and is dropped. A leading slash gives an empty first
        // segment, e.g. "/www/a.jpg" splits into "" and "www".
        val dirs = remotePath.split('/').dropLast(1)
        for (i in dirs.indices) {
            // For "/www/a.jpg" this creates "/www". makeDirectory's result is ignored, so an
            // already existing folder does not stop the upload.
            if (dirs[i].isNotEmpty()) ftp.makeDirectory(dirs.subList(0, i + 1).joinToString("/"))
        }
    }

    companion object {
        private const val TAG = "FtpClient"
    }
}
