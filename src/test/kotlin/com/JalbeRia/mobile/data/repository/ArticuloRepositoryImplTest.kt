/*
 * Tests ArticuloRepositoryImpl against a JDK dynamic proxy of the Retrofit service, so no HTTP is
 * made. getArticulos answers with the current listing and records its arguments. Every other call
 * is looked up in stock by its first argument, a warehouse code, and otherwise gets the 500 error.
 * The tests cover page size and count, failure on an error status, building a detail from both
 * warehouses, and falling back to an article cached by an earlier listing.
 */
package com.JalbeRia.mobile.data.repository

import androidx.test.core.app.ApplicationProvider.getApplicationContext
import com.JalbeRia.mobile.config.ApiConfigManager
import com.JalbeRia.mobile.data.model.*
import com.JalbeRia.mobile.data.remote.JalbeRiaApiService
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response

private typealias Page = Response<PaginatedResponseDto<ArticuloDto>>

@RunWith(RobolectricTestRunner::class)
class ArticuloRepositoryImplTest {
    // An HTTP 500 with an empty body, which the repository surfaces as HttpException.
    private val failed: Page = Response.error(500, "".toResponseBody())
    private var listing = failed
    private val stock = mutableMapOf<Any, Page>()
    private var sentArgs = listOf<Any?>()

    // Suspend functions answer directly; the Continuation (last) goes unused.
    private val api = JalbeRiaApiService::class.java.let { c ->
        Proxy.newProxyInstance(c.classLoader, arrayOf(c)) { _, m, args ->
            if (m.name == "getArticulos") listing.also { sentArgs = args.dropLast(1) } else stock[args[0]] ?: failed
        } as JalbeRiaApiService
    }
    private val repo = ArticuloRepositoryImpl(api, ApiConfigManager(getApplicationContext()))

    private fun ok(vararg rows: ArticuloDto, pagina: Int? = null, limite: Int? = null, pags: Int? = null): Page =
        Response.success(PaginatedResponseDto("OK", null, pagina, limite, 120, null, pags, datos = rows.toList()))

    // The search text is blank, and the repository sends it as null, as sentArgs shows.
    private fun list(pagina: Int = 1, limite: Int = 50) = runBlocking { repo.getArticulos(" ", pagina, limite) }
    private fun detail(code: String) = runBlocking { repo.getArticuloDetail(code) }

    @Test
    fun pageSizeAndPageCount() {
        val rows = Array(20) { ArticuloDto(coArt = "C$it") }
        listing = ok(*rows, pagina = 1)
        val p = list().getOrThrow()
        // With no limite in the response, the 20 rows on page 1 set it: 120 / 20 = 6 pages, with a
        // next page and no previous one.
        assertEquals(listOf<Any>(20, 6, true, false), listOf(p.limite, p.totalPaginas, p.haySiguiente, p.hayAnterior))
        list(pagina = 0, limite = 500)
        // Page 0 is raised to 1, and limit 500 is capped to 100, before the call.
        assertEquals(listOf(null, 1, 100), sentArgs)
        listing = ok(*rows, pagina = 2)
        // On page 2 the requested 50 is kept, and 120 / 50 rounds up to 3 pages.
        assertEquals(50 to 3, list(2).getOrThrow().let { it.limite to it.totalPaginas })
        listing = ok(*rows, pagina = 1, limite = 30)
        // A limite in the response wins, giving 120 / 30 = 4. A page count sent by the server wins
        // over both.
        assertEquals(30 to 4, list().getOrThrow().let { it.limite to it.totalPaginas })
        listing = ok(*rows, pagina = 1, pags = 9)
        assertEquals(9, list().getOrThrow().totalPaginas)
    }

    @Test
    fun errorEstadoAndHttpErrorFail() {
        listing = Response.success(PaginatedResponseDto(" error "))
        // The HTTP call succeeds, but a padded "error" estado still makes the result a failure.
        assertTrue(list().isFailure)
        listing = failed
        assertTrue(list().exceptionOrNull() is HttpException)
    }

    @Test
    fun detailIsBuiltFromBothWarehousesAndSurvivesLaterListRows() {
        listing = ok(ArticuloDto(coArt = "A1", artDes = "Café", stockAct = 0.0))
        // Only the exact code counts, not the search's first row.
        stock["ALPT"] = ok(ArticuloDto(coArt = "A2", stockAct = 9.0), ArticuloDto(coArt = "a1", stockAct = 10.0, stockCom = 4.0, disponible = 9.0))
        stock["ALPTP"] = ok(ArticuloDto(coArt = "A1", stockAct = 5.0))
        // The code is trimmed and matched without regard to case, so " a1 " picks row a1 and skips
        // A2.
        val d = detail(" a1 ").getOrThrow()
        // Totals add both warehouses: actual 10 + 5 = 15, committed 4, and available 6 + 5 = 11.
        // ALPT's available is 10 − 4 = 6, not the 9 sent. "Café" comes only from the listing row.
        assertEquals(listOf<Any?>("Café", 15.0, 4.0, 11.0, "ALPT / ALPTP", 6.0, 5.0), listOf(d.artDes, d.stockAct, d.stockCom, d.disponible, d.almPrin, d.stockAlpt, d.stockAlptp))
        assertEquals(listOf("ALPT", 10.0, 4.0, 6.0, "ALPTP", 5.0, 0.0, 5.0), d.almacenes.flatMap { listOf(it.coAlma, it.stockAct, it.stockCom, it.disponible) })
        // A later list row without warehouses keeps the detail's, but its own stock, here zero.
        val row = list().getOrThrow().datos.single()
        assertEquals(listOf<Any?>(d.almacenes, 0.0, 0.0, 6.0, 5.0), listOf(row.almacenes, row.stockAct, row.stockCom, row.stockAlpt, row.stockAlptp))
    }

    @Test
    fun detailFallsBackToTheCachedArticleWhenTheCallsFail() {
        listing = ok(ArticuloDto(coArt = "B7", almacenes = listOf(ArticuloAlmacenStockDto(stockAct = 8.0))))
        val cached = list().getOrThrow().datos.single()
        listing = failed
        // Both calls fail, so the article cached by the listing above is returned for the
        // lower-case code.
        assertEquals(cached, detail("b7").getOrThrow())
        // A search that finds only similar codes gives no detail.
        listing = ok(ArticuloDto(coArt = "ZZ9"))
        assertTrue(detail("ZZ").exceptionOrNull() is NoSuchElementException)
    }
}
