/*
 * Shows toasts through one stored Toast and cancels any still on screen before making the next, so
 * messages replace each other rather than queue. The plain variants use the system layout with
 * centred text. The full variants inflate toast_message, stretch it over the screen and put the
 * message in its result view.
 */
package uy.com.branovio.blockapp.utils

import android.content.Context
import android.support.annotation.VisibleForTesting
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import android.support.v4.content.ContextCompat

import uy.com.branovio.blockapp.R

class ToastManager constructor(val context: Context) {


    /**
     * Tests can read the last toast shown through this field.
     */
    @VisibleForTesting
    internal var toast: Toast? = null

    fun showShortToast(message: String) {
        showToast(message, Toast.LENGTH_SHORT)
    }

    fun showLongToastCenter(message: String) {
        showToast(message, Toast.LENGTH_LONG)

        toast!!.setGravity(Gravity.CENTER, 0, 0)
    }

    fun showLongToast(message: String) {
        showToast(message, Toast.LENGTH_LONG)
    }

    private fun showToast(message: String, length: Int) {
        toast?.cancel()
        toast = Toast.makeText(context, message, length)
        // Centres the text inside the platform toast's own message view.
        val v: TextView = toast!!.view.findViewById<TextView>(android.R.id.message)
        v.gravity = Gravity.CENTER
        toast!!.show()
    }

    fun showFullToastBlue(message: String) {
        toast?.cancel()
        toast = Toast.makeText(context, message, Toast.LENGTH_LONG)
        // The custom view replaces the one makeText built, so the message must be set again on
        // result below.
        toast!!.view = LayoutInflater.from(context).inflate(R.layout.toast_message, null, false)
        toast!!.view.setBackgroundColor(ContextCompat.getColor(context, R.color.regularBlue))
        val text = toast!!.view.findViewById<TextView>(R.id.result)
        text.text = message
        // FILL stretches the toast over the whole screen.
        toast!!.setGravity(Gravity.FILL, 0, 0)
        toast!!.show()
    }

    fun showFullToastGreen(message: String) {
        toast?.cancel()
        // No background colour is set here, so the layout's own background shows; this variant and
        // the red one are short, while the blue one is long.
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
        toast!!.view = LayoutInflater.from(context).inflate(R.layout.toast_message, null, false)
        val text = toast!!.view.findViewById<TextView>(R.id.result)
        text.text = message
        toast!!.setGravity(Gravity.FILL, 0, 0)
        toast!!.show()
    }

    fun showFullToastRed(message: String) {
        toast?.cancel()
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
        toast!!.view = LayoutInflater.from(context).inflate(R.layout.toast_message, null, false)
        toast!!.view.setBackgroundColor(ContextCompat.getColor(context, R.color.red))
        val text = toast!!.view.findViewById<TextView>(R.id.result)
        text.text = message
        toast!!.setGravity(Gravity.FILL, 0, 0)
        toast!!.show()
    }

}
