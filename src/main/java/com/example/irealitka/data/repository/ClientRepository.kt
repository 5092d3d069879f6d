/*
 * Pass-through to ClientDao with no caching or mapping. allClients is obtained from the DAO once
 * at construction, and getAllClients returns that flow. Collectors see the table re-read after
 * every change.
 */
package com.example.irealitka.data.repository

import com.example.irealitka.data.local.dao.ClientDao
import com.example.irealitka.data.local.entity.ClientEntity
import kotlinx.coroutines.flow.Flow

class ClientRepository(private val clientDao: ClientDao) {
    /** The same flow as getAllClients(); the JVM name keeps the two apart. */
    @get:JvmName("allClientsFlow")
    val allClients: Flow<List<ClientEntity>> = clientDao.getAllClients()

    /**
     * Returns the stored flow, not a new query.
     */
    fun getAllClients(): Flow<List<ClientEntity>> = allClients

    suspend fun getClientById(id: Long): ClientEntity? = clientDao.getClientById(id)

    suspend fun insertClient(client: ClientEntity): Long = clientDao.insertClient(client)

    suspend fun updateClient(client: ClientEntity) = clientDao.updateClient(client)

    suspend fun deleteClient(client: ClientEntity) = clientDao.deleteClient(client)
}
