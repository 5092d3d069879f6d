package com.example.irealitka.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * mediaUrls is stored as one JSON text column through Converters.
 */
@Entity(tableName = "properties")
data class PropertyEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val address: String,
    val price: Double,
    val layout: String,
    val landLayout: String,
    val description: String,
    val agentId: Long,
    val latitude: Double,
    val longitude: Double,
    val mediaUrls: List<String>
)
