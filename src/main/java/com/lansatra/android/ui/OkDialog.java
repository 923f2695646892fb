/*
 * Shows an alert with a title, a message and one OK button, and reports the click to the hosting
 * activity. showOkDialog packs title and message into the fragment arguments, and onCreate reads
 * them back, with empty strings when they are absent. onAttach takes the host as the
 * OkDialogCallbacks listener, and onCreateDialog builds an AlertDialog whose button calls that
 * listener and then dismisses. Keeping the text in arguments lets it return when the framework
 * recreates the fragment.
 */
package com.lansatra.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.lansatra.android.R;

public class OkDialog extends DialogFragment {

    private static final String OK_DIALOG_TAG = "ok_dialog";
    /**
     * Listener per quando l'utente confermerà con OK
     */
    private OkDialogCallbacks listener;
    /**
     * Il titolo del dialog
     */
    private String title;
    /**
     * Il messaggio del dialog
     */
    private String message;
    private static final String KEY_TITLE = "key_title";
    private static final String KEY_MESSAGE = "key_message";

    /**
     * Interfaccia per implementare il listener del dialog
     */
    public interface OkDialogCallbacks {
        /**
         * Callback al click del pulsante OK
         */
        void onDialogOkClick();
    }

    /**
     * Costruzione del dialog
     * @param activity l'activity
     * @param title titolo del dialog
     * @param message messaggio del dialog
     */
    public static void showOkDialog(final FragmentActivity activity, String title,
                                    String message) {
        // The text goes into arguments rather than constructor parameters because the fragment
        // manager recreates fragments through the no-argument constructor.
        DialogFragment dialog = new OkDialog();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_MESSAGE, message);
        dialog.setArguments(bundle);
        dialog.show(activity.getSupportFragmentManager(), OK_DIALOG_TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(KEY_TITLE, "");
            message = getArguments().getString(KEY_MESSAGE, "");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the attaching context is checked, so the host activity itself must implement
        // OkDialogCallbacks. Otherwise attaching throws ClassCastException.
        if (context instanceof OkDialogCallbacks) {
            listener = (OkDialogCallbacks) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement OkDialogCallbacks");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.OK, (dialog, which) -> {
                    // The listener runs before dismiss, so the host handles the click while the
                    // dialog is still showing.
                    listener.onDialogOkClick();
                    dismiss();
                });
        return builder.create();
    }
}
