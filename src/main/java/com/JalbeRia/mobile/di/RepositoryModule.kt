/*
 * Binds each domain repository interface to its data-layer implementation in the app-wide Hilt
 * component. Any class that injects an interface such as VendedorRepository receives the class
 * listed here. SystemHealthRepositoryImpl and VendedorRepositoryImpl are @Singleton with @Inject
 * constructors, so Hilt builds one instance of each and hands it to every injector.
 */
package com.JalbeRia.mobile.di

import com.JalbeRia.mobile.data.repository.ArticuloRepositoryImpl
import com.JalbeRia.mobile.data.repository.AuthRepositoryImpl
import com.JalbeRia.mobile.data.repository.ClienteRepositoryImpl
import com.JalbeRia.mobile.data.repository.CorporateIdentityRepositoryImpl
import com.JalbeRia.mobile.data.repository.FacturaRepositoryImpl
import com.JalbeRia.mobile.data.repository.PedidoRepositoryImpl
import com.JalbeRia.mobile.data.repository.SystemHealthRepositoryImpl
import com.JalbeRia.mobile.data.repository.VendedorRepositoryImpl
import com.JalbeRia.mobile.domain.repository.ArticuloRepository
import com.JalbeRia.mobile.domain.repository.AuthRepository
import com.JalbeRia.mobile.domain.repository.ClienteRepository
import com.JalbeRia.mobile.domain.repository.CorporateIdentityRepository
import com.JalbeRia.mobile.domain.repository.FacturaRepository
import com.JalbeRia.mobile.domain.repository.PedidoRepository
import com.JalbeRia.mobile.domain.repository.SystemHealthRepository
import com.JalbeRia.mobile.domain.repository.VendedorRepository
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
abstract class RepositoryModule {
    @Binds abstract fun bindArticuloRepository(impl: ArticuloRepositoryImpl): ArticuloRepository
    @Binds abstract fun bindAuthRepository(impl: AuthRepositoryImpl): AuthRepository
    @Binds abstract fun bindClienteRepository(impl: ClienteRepositoryImpl): ClienteRepository
    @Binds abstract fun bindCorporateIdentityRepository(impl: CorporateIdentityRepositoryImpl): CorporateIdentityRepository
    @Binds abstract fun bindFacturaRepository(impl: FacturaRepositoryImpl): FacturaRepository
    @Binds abstract fun bindPedidoRepository(impl: PedidoRepositoryImpl): PedidoRepository
    @Binds abstract fun bindSystemHealthRepository(impl: SystemHealthRepositoryImpl): SystemHealthRepository
    @Binds abstract fun bindVendedorRepository(impl: VendedorRepositoryImpl): VendedorRepository
}
