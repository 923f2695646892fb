/*
 * Shows an upgrade alert that can't be cancelled. The positive button opens this app's own store
 * page through a market: URI built from the package name. The negative button hands control back
 * through upgradeCancel().
 */
package com.lansatra.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

/**
 * Avviso di nuova versione: "Aggiorna" apre la pagina dell'app nello store, "Annulla" richiama
 * upgradeCancel().
 */
public class AlertDialogUpgrade {

    public interface pressioneCancel {
        void upgradeCancel();
    }

    public static void showUpgradeAlert(final Context context, final pressioneCancel listener) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.aggiorna_titolo)
                .setMessage(R.string.aggiorna_testo)
                .setCancelable(false)
                .setPositiveButton(R.string.aggiorna, (dialog, which) -> context.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()))))
                .setNegativeButton(R.string.cancel, (dialog, which) -> listener.upgradeCancel())
                .show();
    }
}
