/*
 * Makes each text toast built through makeText carry the framework's standard text view. Tests and
 * app code that read toast.view, such as its background colour, then find one.
 */
package uy.com.branovio.blockapp;

import android.content.Context;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's Toast shadow never creates a text toast's view; a device at targetSdk 28 gives the
 * framework's text toast view, which ToastManager reads. This shadow gives that view too.
 */
@Implements(Toast.class)
public class TextToastShadow extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // Delegating to the parent keeps its handling of the toast's text; only the view is added
        // on top.
        Toast toast = ShadowToast.makeText(context, text, duration);
        toast.setView(ToastPresenter.getTextToastView(context, text));
        return toast;
    }
}
