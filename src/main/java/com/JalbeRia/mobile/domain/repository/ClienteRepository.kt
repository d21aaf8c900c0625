/*
 * Customer lookups, returned as Result: a search giving a list, and one customer by code.
 */
package com.JalbeRia.mobile.domain.repository

import com.JalbeRia.mobile.domain.model.Cliente

interface ClienteRepository {
    suspend fun getClientes(buscar: String?): Result<List<Cliente>>
    suspend fun getCliente(coCli: String): Result<Cliente>
}
