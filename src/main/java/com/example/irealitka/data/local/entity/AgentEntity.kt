/*
 * Row of the agents table; an id of 0 means not yet stored, and insert assigns one.
 */
package com.example.irealitka.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "agents")
data class AgentEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val email: String,
    val phone: String,
    val bio: String,
    val photoUrl: String? = null
)
