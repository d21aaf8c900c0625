package com.JalbeRia.mobile.config

/** Holds already-encrypted entries; the values are never plain text. */
interface EncryptedKeyValueStore {
    suspend fun readAll(): Map<String, String>
    suspend fun writeAll(entries: Map<String, String>)
    suspend fun clear()
}
