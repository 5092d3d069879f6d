/*
 * Holds one agent's id, name, email, phone and bio as read from JSON.
 */
package com.example.irealitka.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AgentDto(
    val id: Long,
    val name: String,
    val email: String,
    val phone: String,
    val bio: String
)
