/*
 * Holds one client's contact details; the property and agent ids are nullable, so JSON may leave
 * them out.
 */
package com.example.irealitka.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ClientDto(
    val id: Long,
    val name: String,
    val email: String,
    val phone: String,
    val interestPropertyId: Long?,
    val agentId: Long?
)
