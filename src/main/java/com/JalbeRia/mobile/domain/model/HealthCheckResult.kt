/*
 * Outcome of one health probe: whether the service is up, plus the text to show.
 */
package com.JalbeRia.mobile.domain.model

data class HealthCheckResult(val available: Boolean, val message: String)
