package uy.com.branovio.blockapp.main

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import uy.com.branovio.blockapp.adapters.AppsAdapter
import uy.com.branovio.blockapp.installLauncherApp

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun startFromLauncher(): MainActivity {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    private fun MainActivity.apps(): List<String> {
        val adapter = findViewById<android.widget.GridView>(uy.com.branovio.blockapp.R.id.gridView).adapter as AppsAdapter
        return (0 until adapter.count).map { adapter.getItem(it).name }
    }

    @Test
    fun startsFromTheLauncherAndListsInstalledApps() {
        installLauncherApp("com.example.mail", "Mail")
        val activity = startFromLauncher()
        assertEquals(listOf("Mail"), activity.apps())
    }
}
