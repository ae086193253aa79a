/*
 * Tests for the difficulty screen. Its radio buttons mirror the level kept by
 * SharedPreferencesManager, and the set button saves the checked level and closes. A
 * QuestionActivity built afterwards then draws its sums at that level.
 */
package uy.com.branovio.blockapp.difficulty

import android.widget.RadioButton
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import uy.com.branovio.blockapp.R
import uy.com.branovio.blockapp.constants.Level
import uy.com.branovio.blockapp.question.QuestionActivity
import uy.com.branovio.blockapp.utils.SharedPreferencesManager

@RunWith(RobolectricTestRunner::class)
class DifficultyLevelActivityTest {

    /**
     * Robolectric gives each test a fresh application and empty shared preferences, so a level
     * saved in one test doesn't carry into the next.
     */
    private val prefs = SharedPreferencesManager(RuntimeEnvironment.getApplication())

    private fun start() = Robolectric.buildActivity(DifficultyLevelActivity::class.java).setup().get()

    @Test
    fun setsTheCheckedLevelThatNewQuestionsUse() {
        val activity = start()
        // With nothing saved, medium is the checked default.
        assertTrue(activity.findViewById<RadioButton>(R.id.mediumButton).isChecked)
        activity.findViewById<RadioButton>(R.id.extraHardButton).performClick()
        activity.findViewById<TextView>(R.id.setLevelButton).performClick()
        assertEquals(Level.EXTRA_HARD, prefs.getLevel())
        assertEquals("Level has been set to extra hard", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)

        // A new QuestionActivity reads the level saved above. Extra hard means four numbers, each
        // between 20 and 60, the same rule QuestionRulesTest checks.
        val question = Robolectric.buildActivity(QuestionActivity::class.java).setup().get()
        // Every run of digits in the question text is taken as one number, e.g. "How much is 25 +
        // 40 + 33 + 58?" gives [25, 40, 33, 58].
        val numbers = Regex("\\d+").findAll(question.findViewById<TextView>(R.id.question).text).map { it.value.toInt() }.toList()
        assertEquals(4, numbers.size)
        assertTrue(numbers.all { it in 20..60 })
    }

    @Test
    fun opensWithTheSavedLevelAndTheUpArrowGoesBack() {
        prefs.setLevel(Level.HARD)
        val activity = start()
        assertTrue(activity.findViewById<RadioButton>(R.id.hardButton).isChecked)
        // android.R.id.home is the id the action bar's up arrow sends, so clicking that menu item
        // is how the test presses the arrow.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }
}
