/*
 * Customer record for the domain layer, with balance, credit limit, payment terms and assigned
 * seller.
 */
package com.JalbeRia.mobile.domain.model

data class Cliente(
    val coCli: String,
    val cliDes: String,
    val rif: String,
    val direccion: String,
    val telefonos: String,
    val saldo: Double,
    val activo: Boolean,
    val condicionPago: String,
    val limiteCredito: Double,
    val vendedor: String
)
