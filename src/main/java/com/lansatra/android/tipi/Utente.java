/*
 * Represents an app user read from or saved to a Firebase Realtime Database node, and also serves
 * as a Comparator that orders users by email. The node key, or an explicit uid, identifies the
 * user. toMap writes the other fields, with data_registrazione as text, and the snapshot
 * constructor parses that text back into a long through toString.
 */
package com.lansatra.android.tipi;

import com.google.firebase.database.DataSnapshot;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

// oggetto utente

public class Utente implements Comparator<Utente> {
    /**
     * Instances sort by email through compare and are equal, and hash, by uid.
     */
    public String uid;
    public String nome;
    public long data_registrazione;
    public String email;
    public String provider;

    public Utente() {
    }

    /**
     * A non-null uid argument overrides the node key. A missing email becomes "-", so it is
     * compared as an ordinary string and does not take the null branch of compare.
     */
    public Utente(DataSnapshot snapshot, String uid) {
        if (uid == null) this.uid = snapshot.getKey();
        else this.uid = uid;
        this.nome = (String) snapshot.child("nome").getValue();
        this.data_registrazione = Long.parseLong(snapshot.child("data_registrazione").getValue().toString());
        String strEmail = (String) snapshot.child("email").getValue();
        if (strEmail==null) strEmail = "-";
        this.email = strEmail;
        this.provider = (String) snapshot.child("provider").getValue();
    }

    public Utente(String nome, String email, long data_registrazione, String provider) {
        this.nome = nome;
        this.email = email;
        this.data_registrazione = data_registrazione;
        this.provider = provider;
    }

    public Map<String, Object> toMap() {
        HashMap<String, Object> ret = new HashMap<>();

        ret.put("nome", nome);
        ret.put("email", email);
        // Stored as a decimal string, for example 42 becomes "42", which Long.parseLong in the
        // snapshot constructor turns back into 42.
        ret.put("data_registrazione", String.valueOf(data_registrazione));
        ret.put("provider", String.valueOf(provider));

        return ret;
    }

    public void setUid(String text) {
        uid = text;
    }

    @Override
    public int compare(Utente c1, Utente c2) {
        if (c1.email!=null && c2.email!=null) return c1.email.compareTo(c2.email);
        else {
            if (c1.email==null) return 1;
            else return -1;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Utente utente = (Utente) o;

        return uid.equals(utente.uid);

    }

    @Override
    public int hashCode() {
        // Equal users share their uid, so they share this hash.
        return uid != null ? uid.hashCode() : 0;
    }
}
