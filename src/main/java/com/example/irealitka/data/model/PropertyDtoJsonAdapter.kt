/*
 * Converts PropertyDto to and from a JSON object with ten fixed keys, passing each value to a
 * per-type Moshi adapter looked up once at construction. fromJson accepts keys in any order and
 * stores each one in a nullable local. It builds the DTO only after the whole object is read, so
 * an explicit JSON null fails at once while an absent key fails at the end. toJson writes all ten
 * keys in one fixed order.
 */
package com.example.irealitka.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class PropertyDtoJsonAdapter(moshi: Moshi) : JsonAdapter<PropertyDto>() {
  /**
   * The index of each name here is the branch number in fromJson: 0 is "id" and 9 is "mediaUrls",
   * so reordering this list without the when branches would put values in the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "address", "price",
      "layout", "landLayout", "description", "agentId", "latitude", "longitude", "mediaUrls")

  /**
   * Shared by id and agentId, just as stringAdapter serves four text fields and doubleAdapter
   * serves price, latitude and longitude.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "address")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "price")

  /**
   * A parameterized type is needed because List::class.java alone carries no element type.
   */
  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "mediaUrls")

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("PropertyDto").append(')') }

  override fun fromJson(reader: JsonReader): PropertyDto {
    var id: Long? = null
    var address: String? = null
    var price: Double? = null
    var layout: String? = null
    var landLayout: String? = null
    var description: String? = null
    var agentId: Long? = null
    var latitude: Double? = null
    var longitude: Double? = null
    var mediaUrls: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the matched index, or -1 for a name not in options; a repeated key is
      // simply assigned again, so its last value wins.
      when (reader.selectName(options)) {
        // The elvis throw handles a JSON null, which the adapter returns as null, so "id": null
        // fails here rather than as a missing property.
        0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> address = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("address",
            "address", reader)
        2 -> price = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("price", "price",
            reader)
        3 -> layout = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("layout",
            "layout", reader)
        4 -> landLayout = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("landLayout",
            "landLayout", reader)
        5 -> description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description",
            "description", reader)
        6 -> agentId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("agentId",
            "agentId", reader)
        7 -> latitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latitude",
            "latitude", reader)
        8 -> longitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("longitude",
            "longitude", reader)
        9 -> mediaUrls = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mediaUrls",
            "mediaUrls", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the name and its value must be consumed so that the next hasNext and selectName
          // start at the following key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Any field still null was never seen, for example a body without "mediaUrls", and the
    // missing-property error names that key.
    return PropertyDto(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        address = address ?: throw Util.missingProperty("address", "address", reader),
        price = price ?: throw Util.missingProperty("price", "price", reader),
        layout = layout ?: throw Util.missingProperty("layout", "layout", reader),
        landLayout = landLayout ?: throw Util.missingProperty("landLayout", "landLayout", reader),
        description = description ?: throw Util.missingProperty("description", "description",
            reader),
        agentId = agentId ?: throw Util.missingProperty("agentId", "agentId", reader),
        latitude = latitude ?: throw Util.missingProperty("latitude", "latitude", reader),
        longitude = longitude ?: throw Util.missingProperty("longitude", "longitude", reader),
        mediaUrls = mediaUrls ?: throw Util.missingProperty("mediaUrls", "mediaUrls", reader)
    )
  }

  /**
   * Only non-null values are written; a caller with nullable values must wrap the adapter with
   * nullSafe, as the message says.
   */
  override fun toJson(writer: JsonWriter, value_: PropertyDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // The output key order is always the same, whatever order the keys arrived in.
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("address")
    stringAdapter.toJson(writer, value_.address)
    writer.name("price")
    doubleAdapter.toJson(writer, value_.price)
    writer.name("layout")
    stringAdapter.toJson(writer, value_.layout)
    writer.name("landLayout")
    stringAdapter.toJson(writer, value_.landLayout)
    writer.name("description")
    stringAdapter.toJson(writer, value_.description)
    writer.name("agentId")
    longAdapter.toJson(writer, value_.agentId)
    writer.name("latitude")
    doubleAdapter.toJson(writer, value_.latitude)
    writer.name("longitude")
    doubleAdapter.toJson(writer, value_.longitude)
    writer.name("mediaUrls")
    listOfStringAdapter.toJson(writer, value_.mediaUrls)
    writer.endObject()
  }
}
