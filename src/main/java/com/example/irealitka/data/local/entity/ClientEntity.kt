/*
 * Row of the clients table; interestPropertyId, agentId and photoUrl may be null and are stored as
 * SQL NULL.
 */
package com.example.irealitka.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "clients")
data class ClientEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val email: String,
    val phone: String,
    val interestPropertyId: Long?,
    val agentId: Long?,
    val photoUrl: String? = null
)
