/*
 * Loads article listings and article details from the remote API and keeps an in-memory map of
 * articles keyed by the trimmed, upper-cased code. getArticulos cleans the search input, calls the
 * listing endpoint and maps the rows. It merges in warehouse breakdowns stored earlier, then fills
 * any missing pagination fields from local arithmetic. getArticuloDetail takes a base article from
 * the map or from a listing search, queries the ALPT and ALPTP warehouse endpoints in parallel,
 * builds the warehouse list and totals, and writes the result back to the map so later listings
 * keep it. Both suspend functions wait for the configuration manager, run on the IO dispatcher and
 * rethrow cancellation.
 */
package com.JalbeRia.mobile.data.repository

import com.JalbeRia.mobile.config.ApiConfigManager
import com.JalbeRia.mobile.data.remote.JalbeRiaApiService
import com.JalbeRia.mobile.domain.model.Articulo
import com.JalbeRia.mobile.domain.model.ArticuloAlmacenStock
import com.JalbeRia.mobile.domain.model.PaginatedResult
import com.JalbeRia.mobile.domain.repository.ArticuloRepository
import retrofit2.HttpException
import java.io.IOException
import java.util.NoSuchElementException
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * A single instance means every caller shares the same article map, so details loaded on one
 * screen enrich listings requested elsewhere.
 */
@Singleton
class ArticuloRepositoryImpl @Inject constructor(
    private val apiService: JalbeRiaApiService,
    private val apiConfigManager: ApiConfigManager
) : ArticuloRepository {

    // Caché local para conservar metadatos de almacenes ya cargados en memoria (ALPT, ALPTP y totales)
    private val articulosCache = ConcurrentHashMap<String, Articulo>()

    /**
     * Request errors, HTTP failures, empty bodies and an ERROR estado all end up as Result.failure
     * through runCatching.
     */
    override suspend fun getArticulos(
        buscar: String?,
        pagina: Int,
        limite: Int
    ): Result<PaginatedResult<Articulo>> = withContext(Dispatchers.IO) {
        // This call sits outside runCatching, so anything it throws propagates instead of becoming
        // a failed Result.
        apiConfigManager.awaitInitialized()
        // The clock starts before the request and elapsedMs is taken right after it, so the
        // reported time covers the network call but not the mapping.
        val beforeTime = System.currentTimeMillis()
        runCatching {
            // A blank or whitespace-only search is sent as null rather than as an empty string.
            val cleanBuscar = buscar?.trim()?.takeIf { it.isNotEmpty() }
            // Page 0 or a negative page is requested as page 1.
            val requestedPage = pagina.coerceAtLeast(1)
            val requestedLimit = PaginatedResult.clampLimit(limite)

            val response = apiService.getArticulos(
                buscar = cleanBuscar,
                pagina = requestedPage,
                limite = requestedLimit
            )
            // A response faster than one millisecond still reports 1 ms, never 0.
            val elapsedMs = (System.currentTimeMillis() - beforeTime).coerceAtLeast(1L)

            // A non-2xx response is thrown and then captured by runCatching as a failure.
            if (!response.isSuccessful) {
                throw HttpException(response)
            }

            val body = response.body()
                ?: throw IOException("El servidor devolvió una respuesta vacía en /api/articulos.")

            // A missing estado counts as OK; only ERROR, in any letter case, fails, and other
            // values are passed through in the result.
            val estado = body.estado?.trim() ?: "OK"
            if (estado.equals("ERROR", ignoreCase = true)) {
                throw IOException("El backend reportó un estado de error al consultar artículos.")
            }

            // A null datos list yields an empty page rather than an error.
            val mappedRows = body.datos.orEmpty().map { dto ->
                val baseArticulo = dto.toDomain()
                // This normalisation must match getArticuloDetail and getCachedArticuloByCode, or
                // merged warehouse data would never be found.
                val key = baseArticulo.coArt.trim().uppercase()
                
                // Combinar con los metadatos de almacenes (ALPT/ALPTP y totales) ya guardados en caché
                if (key.isNotBlank() && key != "S/C") {
                    val cached = articulosCache[key]
                    // Merge only when this row arrives without warehouses and the cached one has
                    // them. The listing's fresh stock figures stay; stockAlpt, stockAlptp and
                    // almacenes come from the cache.
                    val finalArticulo = if (cached != null && baseArticulo.almacenes.isEmpty() && cached.almacenes.isNotEmpty()) {
                        baseArticulo.copy(
                            stockAlpt = cached.stockAlpt,
                            stockAlptp = cached.stockAlptp,
                            almacenes = cached.almacenes
                        )
                    } else {
                        baseArticulo
                    }
                    // The row is stored even when it was not merged, so a listing row that carries
                    // its own warehouses replaces the cached breakdown.
                    articulosCache[key] = finalArticulo
                    finalArticulo
                } else {
                    // Rows coded S/C or blank are never cached, so several such rows cannot
                    // overwrite one another under a shared key.
                    baseArticulo
                }
            }

            // A positive page number from the server wins; otherwise the requested page is echoed.
            val currentPage = body.pagina?.takeIf { it > 0 } ?: requestedPage
            val explicitPageSize = body.limite?.takeIf { it > 0 }
            // Fallback chain: a positive totalRegistros, else a positive total, else the row count
            // of this page, so 0 and null are treated alike.
            val totalRows = body.totalRegistros?.takeIf { it > 0 }
                ?: body.total?.takeIf { it > 0 }
                ?: mappedRows.size

            // Sin límite informado por el servidor: si la primera página trae menos filas que las pedidas
            // y hay más registros, se toma el número de filas recibidas como tamaño de página.
            val pageSize = explicitPageSize ?: run {
                // Example: limit 50 requested, page 1 returns 20 rows and totalRows is 95, so
                // pageSize becomes 20 and totalPages 5.
                if (mappedRows.isNotEmpty() && mappedRows.size < requestedLimit && totalRows > mappedRows.size && currentPage == 1) {
                    mappedRows.size
                } else {
                    requestedLimit
                }
            }.coerceAtLeast(1)

            // Ceiling division: 101 rows at 50 per page gives (101 + 49) / 50 = 3; zero rows gives
            // 0, raised to 1.
            var totalPages = ((totalRows + pageSize - 1) / pageSize).coerceAtLeast(1)
            // A positive totalPaginas from the server overrides the computed value.
            body.totalPaginas?.takeIf { it > 0 }?.let { totalPages = it }

            // Navigation flags and total prefer server values and fall back to the page arithmetic
            // above.
            PaginatedResult(
                estado = estado,
                buscar = body.buscar ?: cleanBuscar.orEmpty(),
                pagina = currentPage,
                limite = pageSize,
                totalRegistros = totalRows,
                totalPaginas = totalPages,
                haySiguiente = body.haySiguiente ?: (currentPage < totalPages),
                hayAnterior = body.hayAnterior ?: (currentPage > 1),
                total = body.total?.takeIf { it > 0 } ?: mappedRows.size,
                datos = mappedRows,
                executionTimeMs = elapsedMs
            )
        }.onFailure { if (it is CancellationException) throw it }
    }

    /**
     * The base article comes from the cache or a listing search, ALPT and ALPTP stock is added,
     * and the result is cached. Any failure falls back to whatever the cache holds for the code.
     */
    override suspend fun getArticuloDetail(coArt: String): Result<Articulo> = withContext(Dispatchers.IO) {
        apiConfigManager.awaitInitialized()
        try {
            val cleanCode = coArt.trim()
            val key = cleanCode.uppercase()

            // 1. Obtener datos base desde la memoria o, si no están, mediante búsqueda por código
            var baseArticulo = getCachedArticuloByCode(cleanCode)
            // On a cache miss, page 1 of a listing search runs, which also caches each row it
            // returns.
            if (baseArticulo == null) {
                val searchResult = getArticulos(buscar = cleanCode, pagina = 1, limite = 20)
                // A failed or non-matching search leaves the base null instead of failing, so
                // warehouse stock can still supply the detail.
                baseArticulo = searchResult.getOrNull()?.datos?.let { datos ->
                    // Buscar coincidencia exacta por código; otro artículo nunca sirve de detalle
                    datos.firstOrNull { it.coArt.trim().equals(cleanCode, ignoreCase = true) }
                }
            }

            // 2. Buscar el desglose exacto de stock en las bodegas ALPT y ALPTP de forma independiente y en paralelo
            val (stockAlpt, stockAlptp) = coroutineScope {
                // runCatching inside each async turns a failing or unsuccessful request into null
                // for that warehouse, so one warehouse's error does not cancel the other.
                val deferredAlpt = async {
                    runCatching {
                        val resp = apiService.getAlmacenStock(
                            coAlma = "ALPT",
                            buscar = cleanCode,
                            pagina = 1,
                            limite = 20
                        )
                        if (resp.isSuccessful) {
                            // The search can return partial matches; only the row whose code
                            // equals the requested one, ignoring case, is used.
                            resp.body()?.datos?.map { it.toDomain() }?.find {
                                it.coArt.trim().equals(cleanCode, ignoreCase = true)
                            }
                        } else null
                    }.getOrNull()
                }
                val deferredAlptp = async {
                    runCatching {
                        val resp = apiService.getAlmacenStock(
                            coAlma = "ALPTP",
                            buscar = cleanCode,
                            pagina = 1,
                            limite = 20
                        )
                        if (resp.isSuccessful) {
                            resp.body()?.datos?.map { it.toDomain() }?.find {
                                it.coArt.trim().equals(cleanCode, ignoreCase = true)
                            }
                        } else null
                    }.getOrNull()
                }
                Pair(deferredAlpt.await(), deferredAlptp.await())
            }

            // 3. Ensamblar la lista de almacenes; el disponible es stock actual menos comprometido
            val listaAlmacenes = mutableListOf<ArticuloAlmacenStock>()
            // disponible is current minus committed stock, e.g. 10 in stock and 3 committed gives
            // 7.
            if (stockAlpt != null) {
                listaAlmacenes.add(
                    ArticuloAlmacenStock(
                        coAlma = "ALPT",
                        desAlma = "Almacén Principal Producto Terminado",
                        stockAct = stockAlpt.stockAct,
                        stockCom = stockAlpt.stockCom,
                        disponible = stockAlpt.stockAct - stockAlpt.stockCom
                    )
                )
            }
            if (stockAlptp != null) {
                listaAlmacenes.add(
                    ArticuloAlmacenStock(
                        coAlma = "ALPTP",
                        desAlma = "Almacén Producto Terminado Planta",
                        stockAct = stockAlptp.stockAct,
                        stockCom = stockAlptp.stockCom,
                        disponible = stockAlptp.stockAct - stockAlptp.stockCom
                    )
                )
            }

            // 4. Construir el artículo definitivo combinando todo
            
            // Sin datos base, se usan los capturados en paralelo (ALPT o ALPTP)
            val candidateBase = baseArticulo ?: stockAlpt ?: stockAlptp
                ?: return@withContext Result.failure(
                    NoSuchElementException("No se encontró información para el artículo $cleanCode.")
                )

            // Totals are the sums over the warehouses found.
            val finalArticulo = if (listaAlmacenes.isNotEmpty()) {
                val totalAct = listaAlmacenes.sumOf { it.stockAct }
                val totalDisp = listaAlmacenes.sumOf { it.disponible }
                candidateBase.copy(
                    artDes = when {
                        // The base description is kept unless it is the literal SIN DESCRIPCIÓN,
                        // in which case ALPT's, then ALPTP's, description is used.
                        candidateBase.artDes != "SIN DESCRIPCIÓN" -> candidateBase.artDes
                        stockAlpt != null -> stockAlpt.artDes
                        stockAlptp != null -> stockAlptp.artDes
                        else -> candidateBase.artDes
                    },
                    // Totales consolidados de los almacenes; si la suma no es positiva se conserva el valor base no nulo
                    stockAct = if (totalAct > 0.0 || candidateBase.stockAct == 0.0) totalAct else candidateBase.stockAct,
                    stockCom = listaAlmacenes.sumOf { it.stockCom },
                    disponible = if (totalDisp > 0.0 || candidateBase.disponible == 0.0) totalDisp else candidateBase.disponible,
                    almPrin = listaAlmacenes.filter { it.disponible > 0.0 || it.stockAct > 0.0 }
                        .joinToString(" / ") { it.coAlma }
                        .ifEmpty { candidateBase.almPrin },
                    stockAlpt = stockAlpt?.let { it.stockAct - it.stockCom },
                    stockAlptp = stockAlptp?.let { it.stockAct - it.stockCom },
                    almacenes = listaAlmacenes
                )
            } else {
                // With no warehouse rows, the base article is returned and cached unchanged.
                candidateBase
            }

            // Guardar en memoria para conservar estos metadatos en los listados
            if (key.isNotBlank() && key != "S/C") {
                // Stored under the same upper-cased key that getArticulos reads, so the next
                // listing merges these warehouses into its rows.
                articulosCache[key] = finalArticulo
            }

            Result.success(finalArticulo)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the caller's coroutine stops instead of receiving a
            // Result.
            throw e
        } catch (error: Throwable) {
            // Recurrir a la caché en memoria si la consulta falla
            getCachedArticuloByCode(coArt)?.let { Result.success(it) } ?: Result.failure(error)
        }
    }

    /**
     * Lookup order: the upper-cased key, then the trimmed code as typed, then a linear scan
     * comparing codes without case. For example, " abc " first tries key ABC.
     */
    override fun getCachedArticuloByCode(coArt: String): Articulo? {
        val cleanCode = coArt.trim()
        val key = cleanCode.uppercase()
        // The scan visits every cached entry, so its cost grows with the size of the map.
        return articulosCache[key] ?: articulosCache[cleanCode] ?: articulosCache.values.firstOrNull {
            it.coArt.trim().equals(cleanCode, ignoreCase = true)
        }
    }
}
