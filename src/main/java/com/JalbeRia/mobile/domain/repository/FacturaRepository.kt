package com.JalbeRia.mobile.domain.repository

import com.JalbeRia.mobile.domain.model.Factura

interface FacturaRepository {
    suspend fun getFacturas(buscar: String?): Result<List<Factura>>
    suspend fun getFactura(factNum: String): Result<Factura>
    /** Solo las facturas con saldo mayor a cero. */
    suspend fun getCuentasPorCobrar(buscar: String?): Result<List<Factura>>
}
