/*
 * Declares the Room database with three tables, for agents, properties and clients, and exposes
 * one DAO accessor per table; Converters supplies column mappings for field types Room cannot
 * store directly.
 */
package com.example.irealitka.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import com.example.irealitka.data.local.dao.AgentDao
import com.example.irealitka.data.local.dao.ClientDao
import com.example.irealitka.data.local.dao.PropertyDao
import com.example.irealitka.data.local.entity.AgentEntity
import com.example.irealitka.data.local.entity.ClientEntity
import com.example.irealitka.data.local.entity.PropertyEntity

/**
 * Raise the version whenever entity columns change, because Room rejects an existing stored schema
 * that differs from these entities.
 */
@Database(
    entities = [
        AgentEntity::class,
        PropertyEntity::class,
        ClientEntity::class
    ],
    version = 2,
    exportSchema = false
)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun agentDao(): AgentDao
    abstract fun propertyDao(): PropertyDao
    abstract fun clientDao(): ClientDao
}
