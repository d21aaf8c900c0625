package com.JalbeRia.mobile.data.repository

import androidx.test.core.app.ApplicationProvider
import com.JalbeRia.mobile.config.ApiConfigManager
import com.JalbeRia.mobile.data.model.ArticuloAlmacenStockDto
import com.JalbeRia.mobile.data.model.ArticuloDto
import com.JalbeRia.mobile.data.model.PaginatedResponseDto
import com.JalbeRia.mobile.data.remote.JalbeRiaApiService
import com.JalbeRia.mobile.domain.model.ArticuloAlmacenStock
import java.lang.reflect.Proxy
import java.util.NoSuchElementException
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class ArticuloRepositoryImplTest {
    private val failed: Response<PaginatedResponseDto<ArticuloDto>> = Response.error(500, "".toResponseBody())
    private var listing = failed
    private val stock = mutableMapOf<String, Response<PaginatedResponseDto<ArticuloDto>>>()
    private var sentArgs = emptyList<Any?>()

    // Suspend functions answer directly; the Continuation is the last argument and goes unused.
    private val api = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(JalbeRiaApiService::class.java)) { _, method, args ->
        when (method.name) {
            "getArticulos" -> listing.also { sentArgs = args.dropLast(1) }
            "getAlmacenStock" -> stock[args[0]] ?: failed
            else -> throw UnsupportedOperationException(method.name)
        }
    } as JalbeRiaApiService
    private val repo = ArticuloRepositoryImpl(api, ApiConfigManager(ApplicationProvider.getApplicationContext()))

    private fun ok(vararg rows: ArticuloDto, total: Int? = null, pagina: Int? = null, limite: Int? = null, paginas: Int? = null) =
        Response.success(PaginatedResponseDto(estado = "OK", pagina = pagina, limite = limite, totalRegistros = total, totalPaginas = paginas, datos = rows.toList()))

    private fun list(pagina: Int = 1, limite: Int = 50) = runBlocking { repo.getArticulos(" ", pagina, limite) }.getOrThrow()

    @Test
    fun pageSizeAndPageCount() {
        val twenty = Array(20) { ArticuloDto(coArt = "C$it") }
        listing = ok(*twenty, total = 120, pagina = 1)
        val first = list()
        assertEquals(20 to 6, first.limite to first.totalPaginas)
        assertEquals(true to false, first.haySiguiente to first.hayAnterior)
        // Below 1 page and above 100 rows are clamped before sending; blank search is sent as null.
        list(pagina = 0, limite = 500)
        assertEquals(listOf(null, 1, 100), sentArgs)

        listing = ok(*twenty, total = 120, pagina = 2)
        assertEquals(50 to 3, list(pagina = 2).let { it.limite to it.totalPaginas })
        listing = ok(*twenty, total = 120, pagina = 1, limite = 30)
        assertEquals(30 to 4, list().let { it.limite to it.totalPaginas })
        listing = ok(*twenty, total = 120, pagina = 1, paginas = 9)
        assertEquals(9, list().totalPaginas)
    }

    @Test
    fun errorEstadoAndHttpErrorFail() {
        listing = Response.success(PaginatedResponseDto(estado = " error ", datos = listOf(ArticuloDto(coArt = "A1"))))
        assertTrue(runBlocking { repo.getArticulos(null, 1, 20) }.isFailure)
        listing = failed
        assertTrue(runBlocking { repo.getArticulos(null, 1, 20) }.exceptionOrNull() is HttpException)
    }

    @Test
    fun detailIsBuiltFromBothWarehousesAndSurvivesLaterListRows() {
        listing = ok(ArticuloDto(coArt = "A1", artDes = "Café", stockAct = 0.0))
        // ALPT answers a search whose first row is another article; only the exact code counts.
        stock["ALPT"] = ok(ArticuloDto(coArt = "A2", stockAct = 99.0), ArticuloDto(coArt = "a1", stockAct = 10.0, stockCom = 4.0, disponible = 9.0))
        stock["ALPTP"] = ok(ArticuloDto(coArt = "A1", stockAct = 5.0))
        val detail = runBlocking { repo.getArticuloDetail(" a1 ") }.getOrThrow()
        assertEquals("Café", detail.artDes)
        assertEquals(listOf(15.0, 4.0, 11.0), listOf(detail.stockAct, detail.stockCom, detail.disponible))
        assertEquals("ALPT / ALPTP", detail.almPrin)
        assertEquals(6.0 to 5.0, detail.stockAlpt to detail.stockAlptp)
        assertEquals(
            listOf(
                ArticuloAlmacenStock("ALPT", "Almacén Principal Producto Terminado", 10.0, 4.0, 6.0),
                ArticuloAlmacenStock("ALPTP", "Almacén Producto Terminado Planta", 5.0, 0.0, 5.0)
            ),
            detail.almacenes
        )

        // A later list row without warehouses keeps the detail's warehouses and stock.
        val row = list().datos.single()
        assertEquals(detail.almacenes, row.almacenes)
        assertEquals(listOf(15.0, 4.0), listOf(row.stockAct, row.stockCom))
        assertEquals(6.0 to 5.0, row.stockAlpt to row.stockAlptp)
        assertEquals(detail.almacenes, repo.getCachedArticuloByCode("A1")!!.almacenes)
        // Positive stock from the listing wins over the cached figure.
        listing = ok(ArticuloDto(coArt = "A1", stockAct = 20.0))
        assertEquals(20.0, list().datos.single().stockAct, 0.0)
    }

    @Test
    fun detailFallsBackToTheCachedArticleWhenTheCallsFail() {
        val almacen = ArticuloAlmacenStockDto(coAlma = "ALPT", stockAct = 8.0, stockCom = 2.0)
        listing = ok(ArticuloDto(coArt = "B7", artDes = "Tornillo", almacenes = listOf(almacen)))
        val cached = list().datos.single()
        listing = failed
        assertEquals(cached, runBlocking { repo.getArticuloDetail("b7") }.getOrThrow())
        assertTrue(runBlocking { repo.getArticuloDetail("ZZ") }.exceptionOrNull() is NoSuchElementException)
    }
}
