package com.JalbeRia.mobile.config;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class BiometricCredentialManager_Factory implements Factory<BiometricCredentialManager> {
  // Providers are stored instead of values, so the context and crypto manager are fetched only
  // when get() runs.
  private final Provider<Context> contextProvider;

  private final Provider<KeystoreCryptoManager> cryptoManagerProvider;

  public BiometricCredentialManager_Factory(Provider<Context> contextProvider,
      Provider<KeystoreCryptoManager> cryptoManagerProvider) {
    this.contextProvider = contextProvider;
    this.cryptoManagerProvider = cryptoManagerProvider;
  }

  @Override
  public BiometricCredentialManager get() {
    // Each call resolves both providers and builds a new manager; this factory caches nothing, so
    // any sharing comes from how the providers are scoped.
    return newInstance(contextProvider.get(), cryptoManagerProvider.get());
  }

  public static BiometricCredentialManager_Factory create(Provider<Context> contextProvider,
      Provider<KeystoreCryptoManager> cryptoManagerProvider) {
    return new BiometricCredentialManager_Factory(contextProvider, cryptoManagerProvider);
  }

  public static BiometricCredentialManager newInstance(Context context,
      KeystoreCryptoManager cryptoManager) {
    return new BiometricCredentialManager(context, cryptoManager);
  }
}
