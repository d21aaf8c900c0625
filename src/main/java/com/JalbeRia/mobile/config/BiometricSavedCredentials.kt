package com.JalbeRia.mobile.config

data class BiometricSavedCredentials(val username: String, val password: String)
