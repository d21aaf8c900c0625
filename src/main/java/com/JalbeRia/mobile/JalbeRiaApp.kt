package com.JalbeRia.mobile

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

/** There is no Hilt Gradle plugin in this build, so the base class is named explicitly. */
@HiltAndroidApp(Application::class)
class JalbeRiaApp : Hilt_JalbeRiaApp()
