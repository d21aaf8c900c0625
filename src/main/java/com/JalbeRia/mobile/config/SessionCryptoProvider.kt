package com.JalbeRia.mobile.config

interface SessionCryptoProvider {
    fun encrypt(plainText: String): String
    fun decrypt(cipherText: String): String
}
