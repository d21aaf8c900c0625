/*
 * Seller as listed: code, name and phone numbers.
 */
package com.JalbeRia.mobile.domain.model

data class Vendedor(val coVen: String, val venDes: String, val telefonos: String)
