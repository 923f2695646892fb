/*
 * Shows a no-connection alert that can't be cancelled. Its only button, OK, calls the caller's
 * postclick(), so back presses and outside taps never close it.
 */
package com.lansatra.android;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * Avviso di connessione assente; OK richiama postclick().
 */
public class AlertDialoNoConnection {

    public interface pressioneok {
        void postclick();
    }

    /**
     * listener must not be null, because the OK click calls it directly.
     */
    public static void showNetworkAlert(Context context, final pressioneok listener) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.nessuna_connessione_titolo)
                .setMessage(R.string.nessuna_connessione_testo)
                .setCancelable(false)
                .setPositiveButton(R.string.OK, (dialog, which) -> listener.postclick())
                .show();
    }
}
