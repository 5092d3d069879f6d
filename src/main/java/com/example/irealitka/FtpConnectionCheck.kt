/*
 * Tests whether an FTP server is reachable by opening and then closing a control connection,
 * returning false on any exception.
 */
package com.example.irealitka

import androidx.compose.runtime.State
import com.example.irealitka.preferences.FtpConfig
import org.apache.commons.net.ftp.FTPClient

fun checkFtpConnection(ftpSettings: State<FtpConfig?>): Boolean {
    return try {
        val ftp = FTPClient()
        // A null config throws at !! and yields false, and a non-numeric port such as "abc" falls
        // back to 21.
        ftp.connect(ftpSettings.value!!.host, ftpSettings.value!!.port.toIntOrNull() ?: 21)
        val connected = ftp.isConnected
        ftp.disconnect()
        connected
    } catch (e: Exception) {
        false
    }
}
