/*
 * Runs a timed arithmetic quiz that unlocks the blocked apps once enough answers in a row are
 * correct. Both submit paths go through handleResponse, which parses the answer, compares it with
 * currentQuestion.result, and then resets the streak, extends it, or unlocks. Unlocking stops the
 * timer, clears the stored lock state and navigates to main. The Timer calls back onTick and
 * onFinish, which show the last seconds and, on expiry, reset the streak and load a new question.
 * The view is nullable and onDestroy nulls it, so every UI call uses ?. and new questions and
 * timer restarts are gated on an attached view.
 */
package uy.com.branovio.blockapp.question

import uy.com.branovio.blockapp.models.Question
import uy.com.branovio.blockapp.utils.SharedPreferencesManager
import uy.com.branovio.blockapp.utils.Timer
import uy.com.branovio.blockapp.utils.interfaces.TimerInt

class QuestionPresenter(var view: QuestionContract.View?,
                        private val sharedPreferencesManager: SharedPreferencesManager,
                        private val interactor: QuestionContract.Interactor):
        QuestionContract.Presenter,
        TimerInt {

    private var questionsSoFar = 0
    private var isVisible: Boolean = false
    /**
     * Streak of correct answers in a row. A wrong answer, unparsable input or a timeout resets it
     * to 0.
     */
    internal var answeredCorrectlyConsecutively: Int = 0
    /**
     * Fetched once at construction so onViewCreated has something to show. It is replaced after
     * each wrong or partial answer and after each timeout.
     */
    internal var currentQuestion = interactor.getQuestion()
    internal var timer = Timer(this)
    /**
     * With 3, the first two correct answers in a row keep the quiz going and the third one
     * unlocks.
     */
    internal val amountNeededToUnlock = 3

    override fun onViewCreated() {
        view?.changeQuestion(currentQuestion.toString())
        view?.changeAmountOfQuestionsAnsweredCorrectly(answeredCorrectlyConsecutively)
        // The timer is started only while a view is attached.
        view?.let { timer.startTimer() }
    }

    override fun onResume() {
        isVisible = true
    }

    override fun onPause() {
        isVisible = false
    }

    override fun onLayoutClicked() {
        view?.hideKeyboard()
    }

    override fun onDoneClicked(response: String) {
        handleResponse(response)
    }

    override fun onAnswerSubmitted(response: String) {
        handleResponse(response)
    }

    private fun handleResponse(response: String) {

        questionsSoFar += 1

        var intResponse: Int?
        // In case the user doesn't enter an integer but an alphabetic char
        try {
            intResponse = response.toInt()
        }
        catch (ex: NumberFormatException) {
            intResponse = null
        }

        // Input that is not an integer, such as "abc", becomes null and counts as a wrong answer.
        if (intResponse == null || intResponse != currentQuestion.result) {
            answeredIncorrectly()
            finishResponse(true)
        }
        else if (++answeredCorrectlyConsecutively < amountNeededToUnlock) {

            // The prefix increment updates the streak before the comparison. For example, a streak
            // of 1 becomes 2, which is below 3, so a praise message shows and a new question
            // follows.
            view?.showCorrectMessage()
            finishResponse(true)
        }
        else {

            // Reached when the streak reaches amountNeededToUnlock. The timer is stopped first so
            // onFinish cannot swap the question while the screen is leaving.
            try {
                timer.endTimer()
                unlockedApps()
            }
            catch (ex: NumberFormatException) {
                answeredIncorrectly()
            }

            // Passes false, so no new question is loaded and the timer is not restarted, because
            // the screen is navigating to main.
            finishResponse(false)
        }
    }

    private fun finishResponse(updateQuestion: Boolean) {

        view?.clearEditText()
        view?.changeAmountOfQuestionsAnsweredCorrectly(answeredCorrectlyConsecutively)

        // After onDestroy the view is null, so no new question is fetched and the timer stays
        // stopped.
        if (updateQuestion && view != null) {
            currentQuestion = interactor.getQuestion()
            view?.changeQuestion(currentQuestion.toString())
            timer.startTimer()
        }
    }

    private fun unlockedApps() {

        view?.showUnlockedMessage()
        view?.stopLockService()
        view?.showProgressBar()
        view?.hideKeyboard()

        // The stored lock state is cleared before leaving. LockService rereads it on every poll,
        // so blocking stops without restarting the service.
        sharedPreferencesManager.clearLockedAndLockedApps()
        view?.goToMain()
    }

    private fun answeredIncorrectly() {
        answeredCorrectlyConsecutively = 0
        view?.showIncorrectMessage()
    }

    override fun onTick(millisUntilFinished: Long) {
        // Integer division truncates, so 3999 ms becomes 3. The countdown therefore appears only
        // for the last four seconds (3 down to 0) and stays hidden before that.
        val millisInSeconds = millisUntilFinished.toInt() / 1000
        when (millisInSeconds) {

            0, 1, 2, 3 -> {
                view?.updateTimer(millisInSeconds)
            }
            else -> {
                view?.hideTimer()
            }
        }
    }

    override fun onFinish() {

        // A timeout counts as an attempt, resets the streak and swaps in a new question. This
        // happens even with no view attached, since the UI calls are then no-ops.
        ++questionsSoFar
        view?.updateTimer(0)
        view?.clearEditText()
        answeredCorrectlyConsecutively = 0
        view?.changeAmountOfQuestionsAnsweredCorrectly(answeredCorrectlyConsecutively)
        currentQuestion = interactor.getQuestion()
        view?.changeQuestion(currentQuestion.toString())

        // The timer restarts only if the screen is visible. Otherwise it stays stopped, and the
        // view is told to remove itself.
        if (view != null && isVisible) {
            view?.showRanOutOfTimeMessage()
            timer.startTimer()
        }
        else {

            // The view isn't visible: notify and drop the current view
            view?.showRanOutOfTimeMessageViewNotVisible()
            view?.deleteCurrentView()
        }
    }

    override fun onDestroy() {
        // The view is nulled first so that any late timer callback no longer touches the UI.
        view = null
        timer.endTimer()
    }
}
