package com.lansatra.android.firebase;

import android.content.Context;

import com.lansatra.android.R;
import com.lansatra.android.app.Lansatra;
import com.lansatra.android.tipi.Notifica;
import com.lansatra.android.tipi.Promo;
import com.lansatra.android.tipi.TesseraPunti;
import com.lansatra.android.tipi.Utente;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;

import java.util.HashMap;
import java.util.Map;

/**
 * Percorsi e scritture del Realtime Database per la tessera globale del negozio
 * (Lansatra.getTesseraGlobal), che deve essere già impostata.
 */
public class DatabaseHelper {

    // Modalità di Notifica lette da FirebaseDBListener.mostra_notifica
    private static final int NOTIFICA_OBIETTIVO = 5;   // tessera completa, suono score100
    private static final int NOTIFICA_PUNTI = 6;       // punti aggiunti o tessera azzerata, suono score

    private static DatabaseReference root() {
        return Lansatra.getInstance().getDBreference();
    }

    /** utenti/<uid>/tessere_personali/<id tessera globale> */
    public static String getPathToCustomerCard(String userUid) {
        return "utenti/" + userUid + "/tessere_personali/" + Lansatra.getInstance().getTesseraGlobal().id;
    }

    /** vetrine/<id vetrina della tessera globale>/clienti */
    public static String getPathToShopCustomers() {
        return "vetrine/" + Lansatra.getInstance().getTesseraGlobal().id_vetrina + "/clienti";
    }

    /**
     * Scrive newPoints come n_punti della tessera del cliente e, nella stessa updateChildren,
     * accoda per il cliente la notifica del cambio (nessuna se i punti scendono senza azzerarsi).
     * I due listener sono legati al Task della scrittura.
     */
    @SuppressWarnings("unchecked")
    public static void updateCustomerPoints(Context ctx, String userUid, int oldPoints, int newPoints,
                                            OnCompleteListener onComplete, OnFailureListener onFailure) {
        TesseraPunti tessera = Lansatra.getInstance().getTesseraGlobal();

        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put(getPathToCustomerCard(userUid) + "/n_punti", newPoints);

        Notifica notifica = notificaPunti(ctx, tessera, oldPoints, newPoints);
        if (notifica != null) {
            String key = root().child("utenti/" + userUid + "/notifiche").push().getKey();
            childUpdates.put("utenti/" + userUid + "/notifiche/" + key, notifica.toMap());
        }

        Task<Void> task = root().updateChildren(childUpdates);
        if (onComplete != null) {
            task.addOnCompleteListener(onComplete);
        }
        if (onFailure != null) {
            task.addOnFailureListener(onFailure);
        }
    }

    private static Notifica notificaPunti(Context ctx, TesseraPunti tessera, int oldPoints, int newPoints) {
        if (newPoints == 0) {
            if (oldPoints == 0) {
                return null;
            }
            return new Notifica(tessera.id_vetrina, tessera.nome_vetrina, tessera.nome_vetrina,
                    ctx.getString(R.string.Notifica3a), null, NOTIFICA_PUNTI);
        }
        if (newPoints <= oldPoints) {
            return null;
        }
        String testo = ctx.getString(R.string.Punti_aggiunti_0) + " " + (newPoints - oldPoints) + " "
                + ctx.getString(R.string.Punti_aggiunti_2);
        // Obiettivo raggiunto: il testo è il premio della tessera
        if (tessera.max_punti > 0 && newPoints >= tessera.max_punti && oldPoints < tessera.max_punti) {
            if (tessera.obiettivo != null && !tessera.obiettivo.isEmpty()) {
                testo = tessera.obiettivo;
            }
            return new Notifica(tessera.id_vetrina, tessera.nome_vetrina, tessera.nome_vetrina,
                    testo, null, NOTIFICA_OBIETTIVO);
        }
        return new Notifica(tessera.id_vetrina, tessera.nome_vetrina, tessera.nome_vetrina,
                testo, null, NOTIFICA_PUNTI);
    }

    /**
     * Rende user cliente del negozio in una sola updateChildren: copia della tessera globale con
     * 0 punti, copia di ogni promo (promos può essere null) e user tra i clienti della vetrina.
     */
    public static void addCustomerToShop(Context ctx, Utente user, Promo[] promos) {
        TesseraPunti tessera = Lansatra.getInstance().getTesseraGlobal();
        tessera.n_punti = 0;

        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("utenti/" + user.uid + "/tessere_personali/" + tessera.id, tessera.toMap());
        if (promos != null) {
            for (Promo promo : promos) {
                childUpdates.put("utenti/" + user.uid + "/promo/" + promo.id, promo.toMap());
            }
        }
        childUpdates.put("vetrine/" + tessera.id_vetrina + "/clienti/" + user.uid, user.toMap());

        root().updateChildren(childUpdates);
    }

    /** Scrittura multi-percorso dalla radice; un valore null cancella il nodo. */
    public static void writeUpdates(Map<String, Object> childUpdates) {
        root().updateChildren(childUpdates);
    }
}
