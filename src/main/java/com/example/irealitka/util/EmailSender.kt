package com.example.irealitka.util
// PLACEHOLDER (to be replaced)
import java.io.File
object EmailSender {
    suspend fun sendPasswordEmail(email: String, password: String): Boolean = false
    suspend fun sendBackupEmail(email: String, file: File): Boolean = false
    suspend fun sendSqlStructureEmail(email: String): Boolean = false
    suspend fun sendCredentials(name: String, email: String, role: String) {}
}
