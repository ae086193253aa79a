/*
 * Wraps an Android CountDownTimer that runs for 11 seconds and passes each tick and the finish to
 * the TimerInt handler, keeping only one countdown at a time.
 */
package uy.com.branovio.blockapp.utils

import android.os.CountDownTimer

import uy.com.branovio.blockapp.utils.interfaces.TimerInt

open class Timer(val timerHandler: TimerInt){

    private var countDownTimer: CountDownTimer? = null
    /**
     * With the 100 ms interval this gives about 110 onTick calls before onFinish.
     */
    private val maxMilliseconds = 11000L
    private val intervalMilliseconds = 100L

    fun startTimer(){
        countDownTimer?.cancel()

        countDownTimer = createTimer()
        countDownTimer!!.start()
    }

    open internal fun createTimer():CountDownTimer{
        return object : CountDownTimer(maxMilliseconds, intervalMilliseconds) {
            override fun onFinish() {
                timerHandler.onFinish()
            }

            override fun onTick(millisUntilFinished: Long) {
                timerHandler.onTick(millisUntilFinished)
            }
        }
    }

    fun endTimer(){
        // A cancelled countdown does not call onFinish.
        countDownTimer?.cancel()
    }

}
