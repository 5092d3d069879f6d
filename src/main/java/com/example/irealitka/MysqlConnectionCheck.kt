/*
 * Checks whether a MySQL host accepts a TCP connection within two seconds; no MySQL handshake or
 * login is attempted.
 */
package com.example.irealitka

import androidx.compose.runtime.State
import com.example.irealitka.preferences.MysqlConfig
import java.net.InetSocketAddress
import java.net.Socket

fun checkMysqlConnection(mysqlSettings: State<MysqlConfig?>): Boolean {
    return try {
        val socket = Socket()
        // A non-numeric port falls back to 3306, and a null config or a refused or timed-out
        // connection returns false through the catch.
        socket.connect(
            InetSocketAddress(mysqlSettings.value!!.host, mysqlSettings.value!!.port.toIntOrNull() ?: 3306),
            2000 // 2sec timeout
        )
        socket.close()
        true
    } catch (e: Exception) {
        false
    }
}
