package com.JalbeRia.mobile.data.repository

import com.JalbeRia.mobile.config.ApiConfigManager
import com.JalbeRia.mobile.core.FormatUtils
import com.JalbeRia.mobile.data.remote.JalbeRiaApiService
import com.JalbeRia.mobile.data.remote.apiCall
import com.JalbeRia.mobile.data.remote.bodyOrThrow
import com.JalbeRia.mobile.domain.model.CorporateIdentity
import com.JalbeRia.mobile.domain.repository.CorporateIdentityRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class CorporateIdentityRepositoryImpl @Inject constructor(
    private val apiService: JalbeRiaApiService,
    private val apiConfigManager: ApiConfigManager
) : CorporateIdentityRepository {

    private val _corporateIdentity = MutableStateFlow(CorporateIdentity())
    override val corporateIdentity: StateFlow<CorporateIdentity> = _corporateIdentity.asStateFlow()

    /** A failed refresh keeps the identity already shown. */
    override suspend fun refresh() {
        apiConfigManager.apiCall { apiService.getConfiguracionPublica().bodyOrThrow() }.onSuccess { dto ->
            _corporateIdentity.value = CorporateIdentity(
                empresa = FormatUtils.cleanSqlString(dto.empresa, CorporateIdentity().empresa),
                rif = dto.rif?.trim()?.ifEmpty { null }
            )
        }
    }
}
