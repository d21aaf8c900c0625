package com.JalbeRia.mobile.data.remote

import com.JalbeRia.mobile.data.model.ArticuloDto
import com.JalbeRia.mobile.data.model.ClienteDto
import com.JalbeRia.mobile.data.model.ConfiguracionPublicaDto
import com.JalbeRia.mobile.data.model.FacturaDto
import com.JalbeRia.mobile.data.model.HealthDto
import com.JalbeRia.mobile.data.model.LoginRequestDto
import com.JalbeRia.mobile.data.model.LoginResponseDto
import com.JalbeRia.mobile.data.model.PaginatedResponseDto
import com.JalbeRia.mobile.data.model.PedidoRequestDto
import com.JalbeRia.mobile.data.model.PedidoResponseDto
import com.JalbeRia.mobile.data.model.VendedorDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Paths are relative: DynamicApiInterceptor puts them under the base URL from the settings.
 */
interface JalbeRiaApiService {
    @POST("api/auth/login")
    suspend fun login(@Body request: LoginRequestDto): Response<LoginResponseDto>

    @GET("api/configuracion/publica")
    suspend fun getConfiguracionPublica(): Response<ConfiguracionPublicaDto>

    @GET("api/health")
    suspend fun getHealth(): Response<HealthDto>

    @GET("api/health/sql")
    suspend fun getSqlHealth(): Response<HealthDto>

    @GET("api/articulos")
    suspend fun getArticulos(
        @Query("buscar") buscar: String?,
        @Query("pagina") pagina: Int,
        @Query("limite") limite: Int
    ): Response<PaginatedResponseDto<ArticuloDto>>

    @GET("api/almacenes/{coAlma}/stock")
    suspend fun getAlmacenStock(
        @Path("coAlma") coAlma: String,
        @Query("buscar") buscar: String?,
        @Query("pagina") pagina: Int,
        @Query("limite") limite: Int
    ): Response<PaginatedResponseDto<ArticuloDto>>

    @GET("api/clientes")
    suspend fun getClientes(@Query("buscar") buscar: String?, @Query("limite") limite: Int): Response<PaginatedResponseDto<ClienteDto>>

    @GET("api/clientes/{coCli}")
    suspend fun getCliente(@Path("coCli") coCli: String): Response<ClienteDto>

    @GET("api/vendedores")
    suspend fun getVendedores(@Query("buscar") buscar: String?, @Query("limite") limite: Int): Response<PaginatedResponseDto<VendedorDto>>

    @GET("api/facturas")
    suspend fun getFacturas(@Query("buscar") buscar: String?, @Query("limite") limite: Int): Response<PaginatedResponseDto<FacturaDto>>

    @GET("api/facturas/{factNum}")
    suspend fun getFactura(@Path("factNum") factNum: String): Response<FacturaDto>

    @GET("api/cuentas-por-cobrar")
    suspend fun getCuentasPorCobrar(@Query("buscar") buscar: String?, @Query("limite") limite: Int): Response<PaginatedResponseDto<FacturaDto>>

    @POST("api/pedidos")
    suspend fun registrarPedido(@Body request: PedidoRequestDto): Response<PedidoResponseDto>
}
