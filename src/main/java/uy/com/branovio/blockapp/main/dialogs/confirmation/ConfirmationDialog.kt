/*
 * Asks the user to confirm blocking a set of apps and hands the confirmed list back to the hosting
 * activity. onCreateDialog reads the count and a JSON list of App from the fragment arguments and
 * creates the presenter. onResume then fills in the question and wires both buttons to the
 * presenter, which calls back into dismissDialog or notifyActivityToLockApps.
 */
package uy.com.branovio.blockapp.main.dialogs.confirmation

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.widget.Button
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import uy.com.branovio.blockapp.R
import uy.com.branovio.blockapp.constants.AMOUNT_OF_APPS_TO_BLOCK
import uy.com.branovio.blockapp.constants.APPS_TO_BLOCK
import uy.com.branovio.blockapp.main.MainContract
import uy.com.branovio.blockapp.models.App

class ConfirmationDialog : DialogFragment(), ConfirmationDialogContract.View {

    private lateinit var presenter: ConfirmationDialogContract.Presenter
    private var amountOfApps: Int = 0
    private var apps : List<App> = emptyList()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val builder = AlertDialog.Builder(activity!!)
        // Get the layout inflater
        val inflater = activity!!.layoutInflater

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(inflater.inflate(R.layout.dialog_block_confirmation, null))

        // getInt returns 0 when the key is absent, so the count then defaults to zero.
        amountOfApps = arguments!!.getInt(AMOUNT_OF_APPS_TO_BLOCK)

        val gson = Gson()
        // A missing key makes getString return null, so dialog creation fails here.
        val appsString = arguments!!.getString(APPS_TO_BLOCK)!!
        // The anonymous TypeToken subclass keeps the generic List<App> type, so Gson builds App
        // objects rather than generic maps.
        apps = gson.fromJson(appsString, object : TypeToken<List<App>>(){}.type)

        presenter = ConfirmationDialogPresenter(this)

        return builder.create()
    }


    override fun onResume() {
        super.onResume()

        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Views are looked up here rather than in onCreateDialog because the AlertDialog only
        // installs its content once it is shown.
        val appsToBeBlocked = dialog.findViewById<TextView>(R.id.question)
        val leftButton = dialog.findViewById<Button>(R.id.leftButton)
        val rightButton= dialog.findViewById<Button>(R.id.rightButton)

        // The first amountOfApps picks the plural form and the second fills the format argument;
        // for example, 1 selects the singular wording.
        appsToBeBlocked.text = dialog.context.resources.getQuantityString(R.plurals.apps_to_be_blocked , amountOfApps, amountOfApps)

        leftButton.setOnClickListener { presenter
                .onCancelClicked() }

        rightButton.setOnClickListener { presenter.
                onAcceptClicked() }
    }

    override fun dismissDialog() {
        dialog.dismiss()
    }

    /**
     * The host activity must implement MainContract.View, or this cast throws.
     */
    override fun notifyActivityToLockApps() {
        (activity as MainContract.View).onAcceptLock(apps)
    }
}
