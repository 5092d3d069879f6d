/*
 * Room access to the agents table. The list flow re-emits, sorted by name, whenever the table
 * changes. A lookup by id is provided. Insert, update and delete each run in a write transaction,
 * and insert turns an id of 0 into NULL so SQLite assigns a new id, which it returns.
 */
package com.example.irealitka.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.irealitka.data.local.entity.AgentEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface AgentDao {
    @Query("SELECT * FROM agents ORDER BY name ASC")
    fun getAllAgents(): Flow<List<AgentEntity>>

    @Query("SELECT * FROM agents WHERE id = ?")
    suspend fun getAgentById(id: Long): AgentEntity?

    /** REPLACE: rows pulled by the sync carry ids that may exist locally. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAgent(agent: AgentEntity): Long

    @Update
    suspend fun updateAgent(agent: AgentEntity)

    /**
     * Only the id is bound, so the row is matched by id alone and the other fields are ignored.
     */
    @Delete
    suspend fun deleteAgent(agent: AgentEntity)
}
