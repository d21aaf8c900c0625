package com.JalbeRia.mobile.presentation.viewmodel;

import com.JalbeRia.mobile.config.BiometricCredentialManager;
import com.JalbeRia.mobile.domain.repository.AuthRepository;
import com.JalbeRia.mobile.domain.repository.CorporateIdentityRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AuthViewModel_Factory implements Factory<AuthViewModel> {
  // Held as providers so that no dependency is created until get() is called.
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<CorporateIdentityRepository> corporateIdentityRepositoryProvider;

  private final Provider<BiometricCredentialManager> biometricCredentialManagerProvider;

  public AuthViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<CorporateIdentityRepository> corporateIdentityRepositoryProvider,
      Provider<BiometricCredentialManager> biometricCredentialManagerProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.corporateIdentityRepositoryProvider = corporateIdentityRepositoryProvider;
    this.biometricCredentialManagerProvider = biometricCredentialManagerProvider;
  }

  @Override
  public AuthViewModel get() {
    // Providers are resolved in argument order (auth, corporate identity, then biometric), and a
    // new view model is built on every call.
    return newInstance(authRepositoryProvider.get(), corporateIdentityRepositoryProvider.get(), biometricCredentialManagerProvider.get());
  }

  public static AuthViewModel_Factory create(
      Provider<AuthRepository> authRepositoryProvider,
      Provider<CorporateIdentityRepository> corporateIdentityRepositoryProvider,
      Provider<BiometricCredentialManager> biometricCredentialManagerProvider) {
    return new AuthViewModel_Factory(authRepositoryProvider, corporateIdentityRepositoryProvider, biometricCredentialManagerProvider);
  }

  // Builds directly from supplied dependencies, bypassing the providers; the argument order must
  // stay aligned with the AuthViewModel constructor.
  public static AuthViewModel newInstance(AuthRepository authRepository,
      CorporateIdentityRepository corporateIdentityRepository,
      BiometricCredentialManager biometricCredentialManager) {
    return new AuthViewModel(authRepository, corporateIdentityRepository, biometricCredentialManager);
  }
}
