/*
 * Shows an arithmetic question screen and passes user input and lifecycle events to a presenter,
 * which then drives the screen through the View methods. onCreate attaches the editor, layout and
 * button listeners and loads a banner ad into adView. It then builds one SharedPreferencesManager
 * that feeds both QuestionInteractor and QuestionPresenter, and calls onViewCreated. Answers from
 * the Done key and from the answer button both reach the presenter as trimmed text. The View
 * methods fill formatted string resources, toggle the timer and progress views, show toasts, and
 * leave the screen by finishing it, opening MainActivity or stopping LockService.
 */
package uy.com.branovio.blockapp.question

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import kotlinx.android.synthetic.main.activity_question.*

import uy.com.branovio.blockapp.R
import uy.com.branovio.blockapp.main.MainActivity
import uy.com.branovio.blockapp.service.LockService
import uy.com.branovio.blockapp.utils.loadBannerAd
import uy.com.branovio.blockapp.utils.SharedPreferencesManager
import uy.com.branovio.blockapp.utils.ToastManager

class QuestionActivity : AppCompatActivity(), QuestionContract.View {

    internal lateinit var presenter: QuestionContract.Presenter
    private lateinit var toastManager: ToastManager
    /**
     * Set by the global layout listener on every layout pass; it stays true until the first pass
     * runs.
     */
    private var keyboardOnScreen = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question)

        // The listeners are attached before the presenter exists. They reach it only on user
        // input, which comes after initializePresenter has assigned it.
        determineIfKeyboardOnScreen()
        setDoneListener()
        setLayoutClickListener()
        setAnswerClickListener()
        loadBannerAd(adView)
        initializePresenter()
        initializeToastManager()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    override fun onBackPressed() {
        super.onBackPressed()

        //Open home screen
        val startMain = Intent(Intent.ACTION_MAIN)
        startMain.addCategory(Intent.CATEGORY_HOME)
        // The flags start the launcher as a new, cleared task; the zero transition and finish then
        // remove this screen with no animation.
        startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(startMain)
        overridePendingTransition(0, 0)
        finish()
    }

    private fun determineIfKeyboardOnScreen() {
        constraintLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val r = Rect()
                constraintLayout.getWindowVisibleDisplayFrame(r)
                // When the soft keyboard covers the window, the bottom of the visible frame rises,
                // so this gap estimates the keyboard height.
                val heightDiff = constraintLayout.rootView.height - r.bottom
                // Example: a root height of 2000 and a visible bottom of 1400 give a gap of 600,
                // which is above 0.15 × 2000 = 300, so the keyboard counts as shown.
                keyboardOnScreen = heightDiff > 0.15 * constraintLayout.rootView.height
            }
        })
    }

    private fun setDoneListener() {
        responseEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Only the Done action is consumed; returning false for any other action leaves it
                // to the editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    presenter.onDoneClicked(responseEditText.text.toString().trim())
                    return true
                }
                return false
            }
        })
    }

    private fun setLayoutClickListener() {
        constraintLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                presenter.onLayoutClicked()
            }
        })
    }

    private fun setAnswerClickListener() {
        answerButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Sends the same trimmed text as the Done key, but to onAnswerSubmitted instead of
                // onDoneClicked.
                presenter.onAnswerSubmitted(responseEditText.text.toString().trim())
            }
        })
    }

    private fun initializePresenter() {
        val sharedPreferencesManager = SharedPreferencesManager(this)
        val repository = QuestionInteractor(sharedPreferencesManager)
        presenter = QuestionPresenter(this, sharedPreferencesManager, repository)
        presenter.onViewCreated()
    }

    private fun initializeToastManager() {
        toastManager = ToastManager(this)
    }

    override fun changeQuestion(question: String) {
        this.question.text =  resources.getString(R.string.question, question)
    }

    override fun updateTimer(seconds: Int) {
        // Each update makes the timer visible again, so after hideTimer it reappears as soon as
        // another update arrives.
        timeText.setVisibility(View.VISIBLE)
        timeText.setText(seconds.toString())
    }

    override fun hideTimer() {
        timeText.setVisibility(View.GONE)
    }

    override fun clearEditText() {
        responseEditText.setText("")
    }

    override fun changeAmountOfQuestionsAnsweredCorrectly(amountCorrect: Int) {
        correctAnswers.setText(resources.getString(R.string.amount_correct_answers, amountCorrect))
    }

    override fun showProgressBar() {
        progressBar.setVisibility(View.VISIBLE)
        // INVISIBLE rather than GONE keeps the button's layout space, so the constrained views
        // around it do not shift while the progress bar shows.
        answerButton.setVisibility(View.INVISIBLE)
    }

    override fun goToMain() {
        // Handler() binds to the calling thread's looper, so the navigation runs on that thread
        // about 10 ms later, after the current message finishes.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                val intent = Intent(this@QuestionActivity, MainActivity::class.java)
                startActivity(intent)
                overridePendingTransition(0, 0)
                finish()
            }
        }, 10)
    }

    override fun hideKeyboard() {
        val view = this.currentFocus
        // With no focused view there is no window token to pass, so nothing is hidden.
        view?.let { v ->
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }
    }

    override fun showIncorrectMessage() {
        val message = resources.getString(R.string.incorrect)
        toastManager.showFullToastRed(message)
    }

    override fun showCorrectMessage() {
        val message = resources.getString(R.string.correct)
        toastManager.showFullToastGreen(message)
    }

    override fun showUnlockedMessage() {
        val message = resources.getString(R.string.youve_unlocked_apps)
        toastManager.showFullToastGreen(message)
    }

    override fun stopLockService() {
        stopService(Intent(this, LockService::class.java))
    }

    override fun showRanOutOfTimeMessage() {
        val message = resources.getString(R.string.out_of_time)
        toastManager.showFullToastRed(message)
    }

    override fun showRanOutOfTimeMessageViewNotVisible() {
        val message = resources.getString(R.string.out_of_time)
        // Uses a plain long toast instead of the full red toast that showRanOutOfTimeMessage
        // shows.
        toastManager.showLongToast(message)
    }

    override fun deleteCurrentView() {
        overridePendingTransition(0, 0);
        finish()
    }

}
