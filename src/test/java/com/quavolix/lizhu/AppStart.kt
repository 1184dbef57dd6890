/*
 * Starts the app the way the launcher would and captures its home screen. main runs StartApp
 * through JUnit and turns the outcome into the process exit code. StartApp reads the launcher
 * activity from the manifest, runs it, and advances the main looper's clock so the splash hands
 * over. It then builds the activity the splash started, waits for the home job list to fill,
 * prints every visible text and writes the window to a PNG.
 */
package com.quavolix.lizhu

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The README's start command (`mvn -q test-compile exec:exec@app`): starts the app as the phone
 * would, under Robolectric, with the stand-in server running in-process, then exits.
 */
object AppStart {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore.runClasses(StartApp::class.java)
        result.failures.forEach { println(it.trace) }
        // Exits with 1 on any failure and 0 otherwise, after each failure's stack trace has been
        // printed.
        System.exit(if (result.wasSuccessful()) 0 else 1)
    }
}

/** Opens the manifest's launcher, follows the splash to the main screen, prints its texts and saves a screenshot. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp : AppTest() {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val splash = Robolectric.buildActivity(launcher, launch).setup().get()
        // Moves the looper clock forward 1000 ms so the splash's delayed work, such as starting
        // the next screen, runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        // Robolectric does not start activities by itself, so the started intent is read back and
        // built by hand below.
        val next = nextStarted(splash)!!
        @Suppress("UNCHECKED_CAST")
        val main = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        // The job list fills only when the home-data reply arrives from another thread.
        waitFor { (main.findViewById<RecyclerView>(R.id.rv_job).adapter?.itemCount ?: 0) > 0 }
        settle()
        val root = main.window.decorView
        println("== " + main.javaClass.simpleName + " ==")
        printTexts(root)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screenshot.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: " + file.absolutePath)
    }

    private fun printTexts(view: View) {
        // A hidden view's whole subtree is skipped, so only what the screen shows is printed.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
