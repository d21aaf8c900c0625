package com.JalbeRia.mobile.core

object FormatUtils {
    /** SQL CHAR columns come padded with spaces; blank or missing text takes the fallback. */
    fun cleanSqlString(value: String?, fallback: String): String =
        value?.trim()?.takeIf { it.isNotEmpty() } ?: fallback
}
