/*
 * Robolectric tests for the sum screen; each test gets a QuestionActivity that is already set up.
 * Helpers read view text and work out the expected answer from the digits in the question. They
 * also type and submit an answer, read the colour of the latest toast's view, and move the main
 * looper's clock forward. The tests cover the running count of right answers, the unlock after
 * three in a row, the countdown and time-out, and the keyboard and Back handling.
 */
package uy.com.branovio.blockapp.question

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import uy.com.branovio.blockapp.R
import uy.com.branovio.blockapp.main.MainActivity
import uy.com.branovio.blockapp.models.App
import uy.com.branovio.blockapp.service.LockService
import uy.com.branovio.blockapp.utils.SharedPreferencesManager
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class QuestionActivityTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * The controller is kept so a test can drive later lifecycle steps, such as pause.
     */
    private val controller = Robolectric.buildActivity(QuestionActivity::class.java).setup()
    private val activity = controller.get()

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** The sum shown, worked out from its text, e.g. "How much is 4 + 9 + 12?". */
    private fun sumShown() = Regex("\\d+").findAll(text(R.id.question)).sumOf { it.value.toInt() }

    private fun answer(response: String) {
        activity.findViewById<EditText>(R.id.responseEditText).setText(response)
        activity.findViewById<View>(R.id.answerButton).performClick()
    }

    /**
     * Relies on the text toast view that TextToastShadow supplies; the screen's result toast
     * carries a ColorDrawable background, green or red.
     */
    private fun toastColor() = (ShadowToast.getLatestToast().view!!.background as ColorDrawable).color

    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun rightAnswersCountAndAWrongOrNonNumericOneResets() {
        // With no level saved, medium applies: three numbers joined by plus.
        assertTrue(text(R.id.question).matches(Regex("How much is \\d+ \\+ \\d+ \\+ \\d+\\?")))
        answer(sumShown().toString())
        assertEquals("Correct", ShadowToast.getTextOfLatestToast())
        assertEquals(ContextCompat.getColor(context, R.color.green), toastColor())
        assertEquals("Correct answers: 1", text(R.id.correctAnswers))
        // An answer off by one is wrong, and a wrong answer drops the count back to 0.
        answer((sumShown() + 1).toString())
        assertEquals("Incorrect", ShadowToast.getTextOfLatestToast())
        assertEquals(ContextCompat.getColor(context, R.color.red), toastColor())
        assertEquals("Correct answers: 0", text(R.id.correctAnswers))
        answer(sumShown().toString())
        // After one more right answer the count is 1, and the non-numeric abc brings it back to 0.
        answer("abc")
        assertEquals("Correct answers: 0", text(R.id.correctAnswers))
    }

    @Test
    fun threeRightInARowUnlockTheApps() {
        val prefs = SharedPreferencesManager(context)
        prefs.setLocked(true)
        prefs.setLockedApps(listOf(App("Mail", "com.example.mail")))
        answer(sumShown().toString())
        answer(sumShown().toString())
        val response = activity.findViewById<EditText>(R.id.responseEditText)
        response.setText(sumShown().toString())
        // The third answer is submitted through the keyboard's Done action instead of the button,
        // so both submit paths are covered.
        response.onEditorAction(EditorInfo.IME_ACTION_DONE)

        assertEquals("You've unlocked the apps", ShadowToast.getTextOfLatestToast())
        // nextStoppedService shows that the activity asked LockService to stop.
        assertEquals(LockService::class.java.name, shadowOf(activity).nextStoppedService.component!!.className)
        assertFalse(prefs.getLocked())
        assertNull(prefs.getLockedApps())
        // The return to MainActivity is posted rather than immediate, so nothing starts until the
        // looper clock moves; 10 ms is enough.
        idleFor(10)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun runningOutOfTimeResetsTheCountWithANewSum() {
        answer(sumShown().toString())
        // Times add up from the last answer. At 6900 ms the countdown is still hidden, by 7500 ms
        // it shows 3, and by 11100 ms time is out.
        idleFor(6900)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.timeText).visibility)
        idleFor(600)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.timeText).visibility)
        assertEquals("3", text(R.id.timeText))
        idleFor(3600)
        // Running out of time resets the count from 1 to 0. While the screen is in front it stays
        // open with a new sum.
        assertEquals("Out of time", ShadowToast.getTextOfLatestToast())
        assertEquals("Correct answers: 0", text(R.id.correctAnswers))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun runningOutOfTimeOutOfSightShowsAPlainToastAndCloses() {
        // Pausing takes the screen out of sight before the countdown ends. The 11100 ms is the
        // same time-out as above, counted from setup.
        controller.pause()
        idleFor(11100)
        assertEquals("Out of time", ShadowToast.getTextOfLatestToast())
        // The toast's view has no result id, so it is the plain framework text view, not the
        // screen's own toast layout.
        assertNull(ShadowToast.getLatestToast().view!!.findViewById<View>(R.id.result))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aTapOnTheLayoutHidesTheKeyboardAndBackGoesHome() {
        val response = activity.findViewById<EditText>(R.id.responseEditText)
        val keyboard = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        response.requestFocus()
        // Robolectric's Activity.getCurrentFocus reports only what a test sets.
        shadowOf(activity).setCurrentFocus(response)
        // The keyboard is opened through InputMethodManager so that its shadow reports it visible
        // before the tap.
        keyboard.showSoftInput(response, 0)
        assertTrue(shadowOf(keyboard).isSoftInputVisible)
        // A tap on the root layout must close the keyboard opened for the focused field.
        activity.findViewById<View>(R.id.constraintLayout).performClick()
        assertFalse(shadowOf(keyboard).isSoftInputVisible)

        activity.onBackPressed()
        // As on the main screen, Back starts the home screen and finishes.
        assertTrue(shadowOf(activity).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
        assertTrue(activity.isFinishing)
    }
}
