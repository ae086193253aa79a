/*
 * Maps each dialog button straight to one view callback: cancel dismisses the dialog, and accept
 * asks the host to lock the apps.
 */
package uy.com.branovio.blockapp.main.dialogs.confirmation

class ConfirmationDialogPresenter : ConfirmationDialogContract.Presenter{

    var view : ConfirmationDialogContract.View

    constructor(view: ConfirmationDialogContract.View) {
        this.view = view
    }

    override fun onCancelClicked() {
        view.dismissDialog()
    }

    override fun onAcceptClicked() {
        view.notifyActivityToLockApps()
    }
}
