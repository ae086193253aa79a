/*
 * Declares countdown callbacks: one per tick with the remaining milliseconds, and one on finish.
 */
package uy.com.branovio.blockapp.utils.interfaces

interface TimerInt {

    fun onTick(millisUntilFinished: Long)

    fun onFinish()
}
