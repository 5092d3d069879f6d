/*
 * Backs up and restores the three Room tables as plain SQL text. createBackup reads every row
 * through a reader connection and turns each into an INSERT with literal values. It then writes
 * the text on the IO dispatcher to a file named by the current time. restoreBackup reads such a
 * file and splits it into statements at unquoted semicolons. Inside one immediate transaction it
 * empties the tables and replays the statements. listBackups and deleteBackup work only on the
 * files in the backups folder.
 */
package com.example.irealitka.util

import android.content.Context
import androidx.room.execSQL
import androidx.room.immediateTransaction
import androidx.room.useReaderConnection
import androidx.room.useWriterConnection
import androidx.sqlite.SQLITE_DATA_BLOB
import androidx.sqlite.SQLITE_DATA_FLOAT
import androidx.sqlite.SQLITE_DATA_INTEGER
import androidx.sqlite.SQLITE_DATA_NULL
import com.example.irealitka.IRealitkaApp
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Backups of the app's Room data as SQL dumps: one INSERT per row of agents, properties and
 * clients, kept as `.sql` files in the `backups` folder of the app's files dir.
 */
object BackupManager {
    /**
     * The same list drives both the dump and the DELETEs of a restore, so a table added here is
     * both saved and cleared.
     */
    private val TABLES = listOf("agents", "properties", "clients")

    private fun backupDir(context: Context) = File(context.filesDir, "backups")

    /** The backup files, newest first (the names carry the time to the millisecond). */
    fun listBackups(context: Context): List<File> =
        backupDir(context).listFiles { f -> f.isFile && f.name.endsWith(".sql") }.orEmpty().sortedByDescending { it.name }

    /** Dumps the three tables into a new file (a suffix keeps two in one millisecond apart) and returns it. */
    suspend fun createBackup(context: Context): File {
        val db = (context.applicationContext as IRealitkaApp).database
        val dump = StringBuilder()
        db.useReaderConnection { connection ->
            for (table in TABLES) {
                connection.usePrepared("SELECT * FROM $table") { stmt ->
                    val columns = stmt.getColumnNames().joinToString(", ")
                    while (stmt.step()) {
                        // Each cell is written by the storage type SQLite reports for that value,
                        // for example NULL, 42, 2.5, X'0aff' or 'O''Brien'.
                        val values = (0 until stmt.getColumnCount()).joinToString(", ") { i ->
                            when (stmt.getColumnType(i)) {
                                SQLITE_DATA_NULL -> "NULL"
                                SQLITE_DATA_INTEGER -> stmt.getLong(i).toString()
                                SQLITE_DATA_FLOAT -> stmt.getDouble(i).toString()
                                // Bytes become a hex blob literal, two lower-case digits per byte,
                                // e.g. bytes 0x0A and 0xFF give X'0aff'.
                                SQLITE_DATA_BLOB -> stmt.getBlob(i).joinToString("", "X'", "'") { "%02x".format(it) }
                                else -> "'" + stmt.getText(i).replace("'", "''") + "'"
                            }
                        }
                        dump.append("INSERT INTO $table ($columns) VALUES ($values);\n")
                    }
                }
            }
        }
        // The whole dump is held in memory and only written after the reader connection is
        // released.
        return withContext(Dispatchers.IO) {
            val dir = backupDir(context).apply { mkdirs() }
            val stamp = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date())
            var file = File(dir, "backup_$stamp.sql")
            var n = 1
            // For a name already taken, the suffix counts up: backup_<stamp>_1.sql, then _2, and
            // so on.
            while (file.exists()) file = File(dir, "backup_${stamp}_${n++}.sql")
            file.apply { writeText(dump.toString()) }
        }
    }

    /** Empties the three tables and runs the statements of [file] in one transaction. */
    suspend fun restoreBackup(context: Context, file: File) {
        val statements = splitStatements(withContext(Dispatchers.IO) { file.readText() })
        val db = (context.applicationContext as IRealitkaApp).database
        db.useWriterConnection { connection ->
            connection.immediateTransaction {
                // The tables are emptied before the INSERTs so that restored ids don't collide
                // with existing rows. Because both steps share the transaction, a failing
                // statement also undoes the deletes.
                for (table in TABLES) execSQL("DELETE FROM $table")
                for (sql in statements) execSQL(sql)
            }
        }
    }

    /** Removes a backup file. */
    fun deleteBackup(file: File): Boolean = file.delete()

    /** Splits a dump at the semicolons that lie outside quoted literals. */
    private fun splitStatements(sql: String): List<String> {
        val result = mutableListOf<String>()
        val current = StringBuilder()
        var quoted = false
        for (c in sql) {
            // Every apostrophe toggles the state, so a doubled one leaves it unchanged. In
            // 'O''B;x', the semicolon is still inside the literal and is kept.
            if (c == '\'') quoted = !quoted
            if (c == ';' && !quoted) {
                result += current.toString().trim()
                current.clear()
            } else {
                current.append(c)
            }
        }
        result += current.toString().trim()
        // Blank pieces are dropped, such as the one after the dump's final semicolon.
        return result.filter { it.isNotEmpty() }
    }
}
