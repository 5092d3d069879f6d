package com.example.irealitka.util
// PLACEHOLDER (to be replaced)
import android.content.Context
import java.io.File
object BackupManager {
    fun listBackups(context: Context): List<File> = emptyList()
    suspend fun createBackup(context: Context): File = TODO()
    suspend fun restoreBackup(context: Context, file: File) {}
    fun deleteBackup(file: File): Boolean = false
}
