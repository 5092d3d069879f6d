/*
 * Room access to the properties table. Properties come either as a flow that re-emits on table
 * changes or as a one-shot list, both ordered by id. Writes run in a transaction, and mediaUrls is
 * stored as one text column through Converters.
 */
package com.example.irealitka.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.irealitka.data.local.entity.PropertyEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface PropertyDao {
    @Query("SELECT * FROM properties ORDER BY id ASC")
    fun getAllProperties(): Flow<List<PropertyEntity>>

    /**
     * One-shot snapshot with the same query as getAllProperties, for callers that need the rows
     * once rather than a stream.
     */
    @Query("SELECT * FROM properties ORDER BY id ASC")
    suspend fun getAllPropertiesList(): List<PropertyEntity>

    @Query("SELECT * FROM properties WHERE id = ?")
    suspend fun getPropertyById(id: Long): PropertyEntity?

    /** REPLACE: rows pulled by the sync carry ids that may exist locally. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertProperty(property: PropertyEntity): Long

    /**
     * Matches the row by id, and an id that no row has updates nothing.
     */
    @Update
    suspend fun updateProperty(property: PropertyEntity)
}
