package com.JalbeRia.mobile.domain.model

/** Usuario autenticado; el rol ADMIN abre todos los módulos, los demás solo los asignados. */
data class AuthUser(
    val username: String,
    val nombre: String? = null,
    val rol: String? = null,
    val modulos: List<String> = emptyList()
) {
    fun canAccessModule(module: EnterpriseModuleType): Boolean =
        rol.equals("ADMIN", ignoreCase = true) || modulos.any { it.equals(module.id, ignoreCase = true) }
}
