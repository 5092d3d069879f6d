/*
 * Turns List<String> fields into JSON array text kept in one TEXT column and back again, through a
 * single Moshi adapter built once per Converters instance.
 */
package com.example.irealitka.data.local

import androidx.room.TypeConverter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/**
 * TypeConverters pro Room:
 * - List<String> <-> JSON String
 */
class Converters {

    private val moshi: Moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    private val listStringAdapter: JsonAdapter<List<String>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, String::class.java)
    )

    /**
     * Example: listOf("a", "b") is stored as the text ["a","b"].
     */
    @TypeConverter
    fun fromStringList(value: List<String>?): String? = listStringAdapter.toJson(value)

    /**
     * Null column text yields null without parsing; malformed JSON makes fromJson throw instead of
     * returning a list.
     */
    @TypeConverter
    fun toStringList(value: String?): List<String>? =
        value?.let { listStringAdapter.fromJson(it) }
}
