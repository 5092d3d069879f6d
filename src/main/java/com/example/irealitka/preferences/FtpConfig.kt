package com.example.irealitka.preferences

/** Port stays a string, as typed in the settings. */
data class FtpConfig(
    val host: String,
    val port: String,
    val user: String,
    val password: String,
    val remotePath: String
)
