/*
 * Declares the remote endpoints as suspend calls. Each resource has a GET that returns the full
 * list and a POST that sends a whole list of DTOs as the JSON body; the result of the POST is not
 * read.
 */
package com.example.irealitka.data.remote

import com.example.irealitka.data.model.AgentDto
import com.example.irealitka.data.model.ClientDto
import com.example.irealitka.data.model.PropertyDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface ApiService {
    @GET("properties")
    suspend fun getProperties(): List<PropertyDto>

    @POST("properties")
    suspend fun syncProperties(@Body properties: List<PropertyDto>)

    @GET("clients")
    suspend fun getClients(): List<ClientDto>

    @POST("clients")
    suspend fun syncClients(@Body clients: List<ClientDto>)

    @GET("agents")
    suspend fun getAgents(): List<AgentDto>

    @POST("agents")
    suspend fun syncAgents(@Body agents: List<AgentDto>)
}
