/*
 * Company identity as a StateFlow that always holds a value, plus a suspending refresh.
 */
package com.JalbeRia.mobile.domain.repository

import com.JalbeRia.mobile.domain.model.CorporateIdentity
import kotlinx.coroutines.flow.StateFlow

interface CorporateIdentityRepository {
    val corporateIdentity: StateFlow<CorporateIdentity>
    suspend fun refresh()
}
