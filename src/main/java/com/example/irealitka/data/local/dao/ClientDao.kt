/*
 * Room access to the clients table. The list flow re-emits, sorted by name, on every change to the
 * table. Insert maps id 0 to NULL so SQLite picks a fresh id and returns it. Writes run in their
 * own transaction, and a missing id yields null.
 */
package com.example.irealitka.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.irealitka.data.local.entity.ClientEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ClientDao {
    @Query("SELECT * FROM clients ORDER BY name ASC")
    fun getAllClients(): Flow<List<ClientEntity>>

    @Query("SELECT * FROM clients WHERE id = ?")
    suspend fun getClientById(id: Long): ClientEntity?

    /** REPLACE: rows pulled by the sync carry ids that may exist locally. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertClient(client: ClientEntity): Long

    @Update
    suspend fun updateClient(client: ClientEntity)

    /**
     * The row is found by id only, and the other fields of the passed client are not compared.
     */
    @Delete
    suspend fun deleteClient(client: ClientEntity)
}
