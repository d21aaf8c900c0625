package com.JalbeRia.mobile.domain.model

/** Stock de un artículo en un almacén; disponible es el actual menos el comprometido. */
data class ArticuloAlmacenStock(
    val coAlma: String,
    val desAlma: String? = null,
    val stockAct: Double,
    val stockCom: Double,
    val disponible: Double
)
