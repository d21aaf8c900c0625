/*
 * Launches the app and checks that it opens on the login screen with the company name. It then
 * draws the activity's window into a bitmap and writes it to target/screenshots/start.png.
 * GraphicsMode NATIVE makes Robolectric render real pixels for that capture.
 */
package com.JalbeRia.mobile

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/** Jobs 1 and 6, and README's start command: opens on Login with the company identity and leaves a screenshot. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest : AppTest() {
    @Test
    fun opensOnLoginShowingTheCompanyIdentity() {
        launch()
        waitText("Iniciar Sesión")
        waitText("Distribuidora JalbeRia, C.A.")
        rule.waitForIdle()
        scenario!!.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/screenshots/start.png").apply { parentFile!!.mkdirs() }
                .outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
