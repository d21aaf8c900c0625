/*
 * Seller search that returns a Result holding a list of sellers.
 */
package com.JalbeRia.mobile.domain.repository

import com.JalbeRia.mobile.domain.model.Vendedor

interface VendedorRepository {
    suspend fun getVendedores(buscar: String?): Result<List<Vendedor>>
}
