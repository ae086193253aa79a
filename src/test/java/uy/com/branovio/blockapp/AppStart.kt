/*
 * Nothing is asserted here, so the run passes unless a step throws. It checks that the whole
 * launch path works, from the manifest's Application to a resumed launcher activity. The printed
 * texts show what the first screen displays.
 */
package uy.com.branovio.blockapp

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Starts the app in its host, Robolectric: `mvn -B test -Dtest=AppStart`. Robolectric creates the
 * manifest's Application first; two sample launcher apps are installed, as a device has; the launcher
 * activity is found through the package manager, started and its showing texts are printed.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        installLauncherApp("com.example.mail", "Mail")
        installLauncherApp("com.example.maps", "Maps")
        // The `!!` fails at once if the manifest declares no launcher activity. The intent's
        // component then names the class to build, so the activity started is whatever the
        // manifest marks as launcher.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() runs create, start, postCreate, resume and visible, so views are laid out and
        // report as shown when walked.
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        println("Started ${activity.javaClass.simpleName} in ${context.javaClass.simpleName}")
        printTexts(activity.window.decorView)
    }

    private fun printTexts(view: View) {
        // isShown checks the view and all its ancestors, so returning here also skips every child
        // of a hidden group.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
