/*
 * Pass-through to AgentDao. Each suspend method forwards one call unchanged. allAgents is taken
 * from the DAO once, when the repository is built, and getAllAgents hands back that same flow.
 */
package com.example.irealitka.data.repository

import com.example.irealitka.data.local.dao.AgentDao
import com.example.irealitka.data.local.entity.AgentEntity
import kotlinx.coroutines.flow.Flow

class AgentRepository(private val agentDao: AgentDao) {
    /** The same flow as getAllAgents(); the JVM name keeps the two apart. */
    @get:JvmName("allAgentsFlow")
    val allAgents: Flow<List<AgentEntity>> = agentDao.getAllAgents()

    /**
     * The flow is not re-created per call.
     */
    fun getAllAgents(): Flow<List<AgentEntity>> = allAgents

    suspend fun getAgentById(id: Long): AgentEntity? = agentDao.getAgentById(id)

    suspend fun insertAgent(agent: AgentEntity): Long = agentDao.insertAgent(agent)

    suspend fun updateAgent(agent: AgentEntity) = agentDao.updateAgent(agent)

    suspend fun deleteAgent(agent: AgentEntity) = agentDao.deleteAgent(agent)
}
