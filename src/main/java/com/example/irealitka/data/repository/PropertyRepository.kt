/*
 * Pass-through to PropertyDao. allProperties is read once at construction, and getAllProperties
 * returns it. getAllPropertiesList is a separate one-shot read for callers that need the current
 * rows without collecting a flow. Properties have no delete here.
 */
package com.example.irealitka.data.repository

import com.example.irealitka.data.local.dao.PropertyDao
import com.example.irealitka.data.local.entity.PropertyEntity
import kotlinx.coroutines.flow.Flow

class PropertyRepository(private val propertyDao: PropertyDao) {
    /** The same flow as getAllProperties(); the JVM name keeps the two apart. */
    @get:JvmName("allPropertiesFlow")
    val allProperties: Flow<List<PropertyEntity>> = propertyDao.getAllProperties()

    fun getAllProperties(): Flow<List<PropertyEntity>> = allProperties

    suspend fun getAllPropertiesList(): List<PropertyEntity> = propertyDao.getAllPropertiesList()

    suspend fun getPropertyById(id: Long): PropertyEntity? = propertyDao.getPropertyById(id)

    suspend fun insertProperty(property: PropertyEntity): Long = propertyDao.insertProperty(property)

    suspend fun updateProperty(property: PropertyEntity) = propertyDao.updateProperty(property)
}
