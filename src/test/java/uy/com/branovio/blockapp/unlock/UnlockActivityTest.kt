/*
 * Robolectric tests for the unlock screen and its presenter. start() builds UnlockActivity and
 * drains the main looper so the list of locked apps is bound before any read. The tests check row
 * names and icons, the move to QuestionActivity, and the return to MainActivity when nothing is
 * locked. A recording fake view then shows when UnlockPresenter opens an ad instead of the
 * questions.
 */
package uy.com.branovio.blockapp.unlock

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uy.com.branovio.blockapp.R
import uy.com.branovio.blockapp.installLauncherApp
import uy.com.branovio.blockapp.main.MainActivity
import uy.com.branovio.blockapp.models.App
import uy.com.branovio.blockapp.question.QuestionActivity
import uy.com.branovio.blockapp.utils.SharedPreferencesManager

@RunWith(RobolectricTestRunner::class)
class UnlockActivityTest {

    private val context = RuntimeEnvironment.getApplication()
    private val prefs = SharedPreferencesManager(context)

    private fun start() = Robolectric.buildActivity(UnlockActivity::class.java).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun listsTheLockedAppsAndUnlockOpensTheQuestions() {
        installLauncherApp("com.example.mail", "Mail")
        val mailIcon = ColorDrawable(Color.GREEN)
        // A distinct drawable lets assertSame show that the row uses the package manager's icon
        // object as it is.
        shadowOf(context.packageManager).setApplicationIcon("com.example.mail", mailIcon)
        prefs.setLocked(true)
        // Gone isn't installed, so its row keeps the stored name but falls back to the lock icon.
        prefs.setLockedApps(listOf(App("Mail", "com.example.mail"), App("Gone", "com.example.gone")))
        val activity = start()
        assertEquals("The following apps are blocked", activity.findViewById<TextView>(R.id.blockedApps).text)
        val rows = activity.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals("Gone", rows.getChildAt(1).findViewById<TextView>(R.id.name).text)
        val icon = { row: Int -> rows.getChildAt(row).findViewById<ImageView>(R.id.icon).drawable }
        assertSame(mailIcon, icon(0))
        // createdFromResId tells which resource the fallback drawable was loaded from.
        assertEquals(R.drawable.ic_lock, shadowOf(icon(1)).createdFromResId)

        activity.findViewById<TextView>(R.id.unlockButton).performClick()
        assertEquals(QuestionActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withNoLockedAppsClearsTheLockAndReturnsToMain() {
        // Locked but with no saved apps, the screen clears the lock and goes back to main.
        prefs.setLocked(true)
        val activity = start()
        assertFalse(prefs.getLocked())
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theLoadedAdShowsOnlyWithMoreThanOneLockedApp() {
        val calls = mutableListOf<String>()
        // The fake records only the two navigations under test; the other callbacks do nothing.
        val view = object : UnlockContract.View {
            override fun setAppsInformation(apps: List<App>) {}
            override fun showInterstitialAd() { calls.add("ad") }
            override fun goToMainView() {}
            override fun goToQuestionView() { calls.add("question") }
        }
        val presenter = UnlockPresenter(view, prefs)
        prefs.setLockedApps(listOf(App("Mail", "com.example.mail")))
        // With one locked app, true still opens the questions. With two, false opens the questions
        // and true shows the ad, giving question, question, ad.
        presenter.onUnlockClicked(true)
        prefs.setLockedApps(listOf(App("Mail", "com.example.mail"), App("Maps", "com.example.maps")))
        presenter.onUnlockClicked(false)
        presenter.onUnlockClicked(true)
        assertEquals(listOf("question", "question", "ad"), calls)
    }
}
