/*
 * Company name and optional tax id; the name defaults to "JalbeRia".
 */
package com.JalbeRia.mobile.domain.model

data class CorporateIdentity(val empresa: String = "JalbeRia", val rif: String? = null)
