/*
 * Holds one property listing with price, layouts, owning agent id, coordinates and media URLs;
 * Moshi's generated adapter rejects JSON missing any field.
 */
package com.example.irealitka.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PropertyDto(
    val id: Long,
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
