package com.JalbeRia.mobile.core

import java.io.IOException

/** Thrown inside the OkHttp interceptor, so they are IOExceptions and reach the call as failures. */
class UnconfiguredServerException(message: String) : IOException(message)

class ProductionHttpsRequiredException(message: String) : IOException(message)
