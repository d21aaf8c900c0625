package com.JalbeRia.mobile.data.model

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * The ERP answers the same field as a number, numeric text or boolean depending on the query, so
 * these adapters read any JSON scalar; null and blank text read as null.
 */
private fun JsonReader.readScalar(): String? = when (peek()) {
    JsonToken.NULL -> { nextNull(); null }
    JsonToken.BOOLEAN -> nextBoolean().toString()
    JsonToken.NUMBER, JsonToken.STRING -> nextString().trim().ifEmpty { null }
    else -> { skipValue(); null }
}

class FlexibleStringAdapter : TypeAdapter<String>() {
    override fun read(reader: JsonReader): String? = reader.readScalar()
    override fun write(out: JsonWriter, value: String?) { out.value(value) }
}

class FlexibleDoubleAdapter : TypeAdapter<Double>() {
    // Decimal commas, as "12,5", are read as points.
    override fun read(reader: JsonReader): Double? = reader.readScalar()?.replace(',', '.')?.toDoubleOrNull()
    override fun write(out: JsonWriter, value: Double?) { out.value(value) }
}

class FlexibleIntAdapter : TypeAdapter<Int>() {
    override fun read(reader: JsonReader): Int? = reader.readScalar()?.toDoubleOrNull()?.toInt()
    override fun write(out: JsonWriter, value: Int?) { out.value(value) }
}

class FlexibleBooleanAdapter : TypeAdapter<Boolean>() {
    override fun read(reader: JsonReader): Boolean? = when (reader.readScalar()?.uppercase()) {
        null -> null
        "TRUE", "1", "S", "SI", "Y" -> true
        else -> false
    }
    override fun write(out: JsonWriter, value: Boolean?) { out.value(value) }
}
