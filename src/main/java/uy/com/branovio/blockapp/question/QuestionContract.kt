/*
 * Splits the question screen into three roles: a View that renders the question, timer, score and
 * messages and handles navigation; a Presenter that receives lifecycle and input events; and an
 * Interactor that supplies each Question.
 */
package uy.com.branovio.blockapp.question

import uy.com.branovio.blockapp.models.Question

interface QuestionContract {


    interface View {
        fun changeQuestion(question: String)
        fun updateTimer(seconds: Int)
        fun clearEditText()
        fun changeAmountOfQuestionsAnsweredCorrectly(amountCorrect: Int)
        fun showProgressBar()
        fun goToMain()
        fun hideKeyboard()
        fun hideTimer()
        fun showUnlockedMessage()
        fun showCorrectMessage()
        fun showIncorrectMessage()
        fun showRanOutOfTimeMessage()
        fun showRanOutOfTimeMessageViewNotVisible()
        fun stopLockService()
        fun deleteCurrentView()
    }

    interface Presenter {
        fun onLayoutClicked()
        /**
         * QuestionActivity passes the editor text here already trimmed.
         */
        fun onAnswerSubmitted(response: String)
        fun onDoneClicked(response: String)
        fun onPause()
        fun onResume()
        fun onViewCreated()
        fun onDestroy()
    }

    interface Interactor {
        fun getQuestion(): Question
    }
}
