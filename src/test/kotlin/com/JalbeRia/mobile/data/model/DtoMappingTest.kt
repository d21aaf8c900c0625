package com.JalbeRia.mobile.data.model

import com.JalbeRia.mobile.domain.model.ArticuloAlmacenStock
import com.google.gson.Gson
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DtoMappingTest {
    private val gson = Gson()
    private fun articulo(json: String) = gson.fromJson(json, ArticuloDto::class.java).toDomain()
    private fun almacen(json: String) = gson.fromJson(json, ArticuloAlmacenStockDto::class.java).toDomain()

    @Test
    fun articuloFallbacksAndDerivedStock() {
        val bare = articulo("""{"co_art":"   ","art_des":" ","stock_act":"10","stock_com":"3,5","anulado":"S"}""")
        assertEquals("S/C", bare.coArt)
        assertEquals("SIN DESCRIPCIÓN", bare.artDes)
        assertEquals("UND", bare.uniVenta)
        assertEquals(6.5, bare.disponible, 0.0)
        assertEquals(true, bare.anulado)
        assertEquals(emptyList<ArticuloAlmacenStock>(), bare.almacenes)
        assertEquals("ALPT / ALPTP", bare.almPrin)

        // Only disponible: it stands in for the actual stock.
        val onlyAvailable = articulo("""{"codigo":1001,"existencia_disponible":"7","prec_vta1":"12.5","anulado":"N"}""")
        assertEquals("1001", onlyAvailable.coArt)
        assertEquals(7.0, onlyAvailable.stockAct, 0.0)
        assertEquals(0.0, onlyAvailable.stockCom, 0.0)
        assertEquals(7.0, onlyAvailable.disponible, 0.0)
        assertEquals(12.5, onlyAvailable.precVta1, 0.0)
        assertEquals(false, onlyAvailable.anulado)
    }

    @Test
    fun articuloWarehousesAndLabelPriority() {
        val flat = articulo("""{"co_art":"A1","stock_alpt":"4","stock_alptp":6}""")
        assertEquals(listOf("ALPT" to 4.0, "ALPTP" to 6.0), flat.almacenes.map { it.coAlma to it.disponible })
        assertEquals(listOf(0.0, 0.0), flat.almacenes.map { it.stockCom })
        // A warehouse list that arrives wins over the flat fields.
        val listed = articulo("""{"stock_alpt":5,"almacenes":[{"co_alma":"B2","stock_act":"10","stock_com":"3"}]}""")
        assertEquals(listOf(ArticuloAlmacenStock("B2", null, 10.0, 3.0, 7.0)), listed.almacenes)
        assertEquals("B2", listed.almPrin)

        assertEquals("X1", articulo("""{"co_alma":" X1 ","alm_prin":"P","stock_alpt":1}""").almPrin)
        assertEquals("P", articulo("""{"co_alma":"  ","alm_prin":"P","stock_alpt":1}""").almPrin)
        assertEquals("ALPTP", articulo("""{"alm_prin":" ","stock_alptp":2}""").almPrin)
    }

    @Test
    fun almacenStockDerivesAvailableAndCleansText() {
        assertEquals(
            ArticuloAlmacenStock("ALPT", "Almacén Principal", 10.0, 3.0, 7.0),
            almacen("""{"co_alma":"  ","des_alma":"  Almacén   Principal ","stock_act":"10","stock_com":3}""")
        )
        assertEquals(
            ArticuloAlmacenStock("ALPTP", null, 5.0, 0.0, 5.0),
            almacen("""{"almacen":" ALPTP ","des_alma":"   ","stock_disponible":"5"}""")
        )
    }

    @Test
    fun pedidoLineRoundsHalfUpAndFallsBack() {
        val line = gson.fromJson("""{"prec_vta":"12.345","neto":"1,005","cantidad":"2"}""", PedidoDistribuidoDto::class.java).toDomain(3)
        assertEquals(3, line.rengNum)
        assertEquals("S/C", line.coArt)
        assertEquals("ALPT", line.coAlma)
        assertEquals(2.0, line.cantidad, 0.0)
        assertEquals(BigDecimal("12.35"), line.precVta)
        assertEquals(BigDecimal("1.01"), line.neto)
        assertNull(line.precVta2)

        val full = gson.fromJson(
            """{"reng_num":"2.0","co_art":"A1","co_alma":"ALPTP","prec_vta2":7.125}""", PedidoDistribuidoDto::class.java
        ).toDomain(9)
        assertEquals(2, full.rengNum)
        assertEquals("ALPTP", full.coAlma)
        assertEquals(BigDecimal("7.13"), full.precVta2)
        assertEquals(BigDecimal("0.00"), full.precVta)
    }
}
