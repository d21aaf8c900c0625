/*
 * Hilt singleton bindings for the network and session stack. One Gson instance serves both the
 * Retrofit converter and SessionManager. The single OkHttpClient carrying DynamicApiInterceptor
 * backs the Retrofit service, so every API call passes through that interceptor.
 */
package com.JalbeRia.mobile.di

import android.content.Context
import com.JalbeRia.mobile.config.ApiConfig
import com.JalbeRia.mobile.config.DataStoreEncryptedKeyValueStore
import com.JalbeRia.mobile.config.DynamicApiInterceptor
import com.JalbeRia.mobile.config.KeystoreCryptoManager
import com.JalbeRia.mobile.config.SessionManager
import com.JalbeRia.mobile.config.sessionDataStore
import com.JalbeRia.mobile.data.remote.JalbeRiaApiService
import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /**
     * Gson with default settings, shared by API JSON parsing and session serialization.
     */
    @Provides
    @Singleton
    fun provideGson(): Gson = Gson()

    // An application interceptor: chain.withConnectTimeout/withReadTimeout only work there.
    @Provides
    @Singleton
    fun provideOkHttpClient(interceptor: DynamicApiInterceptor): OkHttpClient =
        OkHttpClient.Builder().addInterceptor(interceptor).build()

    // The bootstrap URL only satisfies Retrofit; every request is moved to the configured server.
    @Provides
    @Singleton
    fun provideApiService(client: OkHttpClient, gson: Gson): JalbeRiaApiService = Retrofit.Builder()
        .baseUrl(ApiConfig.RETROFIT_BOOTSTRAP_URL)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()
        .create(JalbeRiaApiService::class.java)

    /**
     * The session store is the context's sessionDataStore wrapped in
     * DataStoreEncryptedKeyValueStore, with KeystoreCryptoManager as crypto provider. isUnitTest
     * is fixed to false for this app graph.
     */
    @Provides
    @Singleton
    fun provideSessionManager(
        @ApplicationContext context: Context,
        cryptoManager: KeystoreCryptoManager,
        gson: Gson
    ): SessionManager = SessionManager(
        store = DataStoreEncryptedKeyValueStore(context.sessionDataStore),
        cryptoProvider = cryptoManager,
        gson = gson,
        isUnitTest = false
    )
}
