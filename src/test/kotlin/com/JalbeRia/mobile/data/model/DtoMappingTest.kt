/*
 * Parses JSON snippets with Gson into DTOs and maps them to domain objects. The tests check text
 * fallbacks, numbers given as strings with a point or a comma, stock derived from other fields,
 * and half-up rounding of order-line amounts.
 */
package com.JalbeRia.mobile.data.model

import com.JalbeRia.mobile.domain.model.ArticuloAlmacenStock
import com.google.gson.Gson
import java.math.BigDecimal
import org.junit.Assert.*
import org.junit.Test

class DtoMappingTest {
    private val gson = Gson()
    private fun art(json: String) = gson.fromJson(json, ArticuloDto::class.java).toDomain()
    private fun alm(json: String) = gson.fromJson(json, ArticuloAlmacenStockDto::class.java).toDomain()
    private fun line(json: String, i: Int) = gson.fromJson(json, PedidoDistribuidoDto::class.java).toDomain(i)

    @Test
    fun articuloFallbacksAndDerivedStock() {
        // Blank code and description fall back. "3,5" is read as 3.5, so disponible = 10 − 3.5 =
        // 6.5, and "S" marks the article as anulado.
        val bare = art("""{"co_art":"  ","art_des":" ","stock_act":"10","stock_com":"3,5","anulado":"S"}""")
        assertEquals(listOf("S/C", "SIN DESCRIPCIÓN", "UND", "ALPT / ALPTP"), listOf(bare.coArt, bare.artDes, bare.uniVenta, bare.almPrin))
        assertEquals(6.5, bare.disponible, 0.0)
        assertTrue(bare.anulado && bare.almacenes.isEmpty())
        // Only disponible: it stands in for the actual stock.
        val a = art("""{"codigo":1001,"existencia_disponible":"7","prec_vta1":"12.5","anulado":"N"}""")
        // A numeric codigo becomes the text "1001".
        assertEquals("1001", a.coArt)
        assertEquals(listOf(7.0, 0.0, 7.0, 12.5), listOf(a.stockAct, a.stockCom, a.disponible, a.precVta1))
        assertFalse(a.anulado)
    }

    @Test
    fun articuloWarehousesAndLabelPriority() {
        // Flat per-warehouse fields, given as string or number, become ALPT and ALPTP entries with
        // nothing committed.
        val flat = art("""{"stock_alpt":"4","stock_alptp":6}""").almacenes
        assertEquals(listOf("ALPT", 4.0, 0.0, "ALPTP", 6.0, 0.0), flat.flatMap { listOf(it.coAlma, it.disponible, it.stockCom) })
        // A warehouse list takes the place of the flat fields: B2 alone, with 10 − 3 = 7
        // available. That warehouse also becomes almPrin.
        val listed = art("""{"stock_alpt":5,"almacenes":[{"co_alma":"B2","stock_act":"10","stock_com":"3"}]}""")
        assertEquals(listOf(ArticuloAlmacenStock("B2", null, 10.0, 3.0, 7.0)), listed.almacenes)
        assertEquals("B2", listed.almPrin)
        // Label order: a trimmed co_alma first, then alm_prin when co_alma is blank, then ALPTP
        // when alm_prin is blank too and only that stock is given.
        assertEquals("X1", art("""{"co_alma":" X1 ","alm_prin":"P","stock_alpt":1}""").almPrin)
        assertEquals("P", art("""{"co_alma":"  ","alm_prin":"P","stock_alpt":1}""").almPrin)
        assertEquals("ALPTP", art("""{"alm_prin":" ","stock_alptp":2}""").almPrin)
    }

    @Test
    fun almacenStockDerivesAvailableAndCleansText() {
        // Blank co_alma falls back to ALPT. The description is trimmed and its inner spaces
        // collapsed, and 10 − 3 gives 7 available.
        assertEquals(
            ArticuloAlmacenStock("ALPT", "Almacén Principal", 10.0, 3.0, 7.0),
            alm("""{"co_alma":" ","des_alma":" Almacén   Principal ","stock_act":"10","stock_com":3}""")
        )
        // almacen serves as the code, trimmed, and a blank description becomes null.
        // stock_disponible alone sets both actual and available stock to 5.
        assertEquals(ArticuloAlmacenStock("ALPTP", null, 5.0, 0.0, 5.0), alm("""{"almacen":"ALPTP ","des_alma":"  ","stock_disponible":"5"}"""))
    }

    @Test
    fun pedidoLineRoundsHalfUpAndFallsBack() {
        // Without reng_num, the index 3 numbers the line. 12.345 rounds half up to 12.35, and
        // "1,005" (1.005) rounds to 1.01.
        val l = line("""{"prec_vta":"12.345","neto":"1,005","cantidad":"2"}""", 3)
        assertEquals(listOf<Any?>(3, "S/C", "ALPT", 2.0, null), listOf(l.rengNum, l.coArt, l.coAlma, l.cantidad, l.precVta2))
        assertEquals(BigDecimal("12.35") to BigDecimal("1.01"), l.precVta to l.neto)
        // reng_num "2.0" wins over the index 9. 7.125 rounds to 7.13, and a missing prec_vta
        // becomes 0.00 at two places.
        val f = line("""{"reng_num":"2.0","co_alma":"ALPTP","prec_vta2":7.125}""", 9)
        assertEquals(listOf<Any?>(2, "ALPTP", BigDecimal("7.13"), BigDecimal("0.00")), listOf(f.rengNum, f.coAlma, f.precVta2, f.precVta))
    }
}
