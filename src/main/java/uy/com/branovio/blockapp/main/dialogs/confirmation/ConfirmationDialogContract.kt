/*
 * Pairs the confirmation dialog view with a presenter that handles its cancel and accept buttons.
 */
package uy.com.branovio.blockapp.main.dialogs.confirmation

interface ConfirmationDialogContract {

    interface View{

        fun dismissDialog()
        fun notifyActivityToLockApps()
    }

    interface Presenter{

        fun onCancelClicked()
        fun onAcceptClicked()
    }
}
