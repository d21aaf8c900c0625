package com.JalbeRia.mobile.config

enum class AppEnvironment(val requiresHttps: Boolean) {
    DEVELOPMENT(requiresHttps = false),
    PRODUCTION(requiresHttps = true);

    companion object {
        /** Unknown or old stored names fall back to DEVELOPMENT. */
        fun fromName(name: String): AppEnvironment =
            entries.firstOrNull { it.name.equals(name.trim(), ignoreCase = true) } ?: DEVELOPMENT
    }
}
