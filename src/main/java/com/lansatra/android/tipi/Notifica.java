/*
 * Carries one notification (sender id and name, title, text, optional photo, integer modalita)
 * between a Firebase Realtime Database node, a plain map and an Android Bundle. The snapshot
 * constructor takes id from the node key. toMap writes the same child names back but leaves id
 * out, since id lives in the key rather than among the children. getBundle and the Bundle
 * constructor use matching keys, so an instance can pass through Intent extras and be rebuilt with
 * id intact.
 */
package com.lansatra.android.tipi;

import android.os.Bundle;

import com.google.firebase.database.DataSnapshot;

import java.util.HashMap;
import java.util.Map;

public class Notifica {
    public String id=null;
    public String id_mittente=null;
    public String nome_mittente=null;
    public String testo=null;
    public String titolo=null;
    public String foto=null;
    public int modalita=0;

    public Notifica(String id_mittente, String nome_mittente, String titolo, String testo, String foto, int modalita) {
        this.id_mittente = id_mittente;
        this.nome_mittente = nome_mittente;
        this.titolo = titolo;
        this.testo = testo;
        this.foto = foto;
        this.modalita = modalita;
    }

    /**
     * Keys absent from the bundle leave the strings null and modalita 0, the same values the
     * fields start with.
     */
    public Notifica(Bundle bundle) {
        id = bundle.getString("id", null);
        id_mittente = bundle.getString("id_mittente", null);
        nome_mittente = bundle.getString("nome_mittente", null);
        titolo = bundle.getString("titolo", null);
        testo = bundle.getString("testo", null);
        foto = bundle.getString("foto", null);
        modalita = bundle.getInt("modalita", 0);
    }

    public Notifica(DataSnapshot snapshot) {
        id = snapshot.getKey();
        id_mittente = (String) snapshot.child("id_mittente").getValue();
        nome_mittente = (String) snapshot.child("nome_mittente").getValue();
        titolo = (String) snapshot.child("titolo").getValue();
        testo = (String) snapshot.child("testo").getValue();
        // foto is optional; when the node has no such child the field keeps its null default.
        if (snapshot.child("foto").exists()) foto = (String) snapshot.child("foto").getValue();
        // Parsing through toString accepts a number stored either as a Long or as numeric text; a
        // missing modalita child makes getValue() return null, so toString throws a
        // NullPointerException and the constructor fails.
        modalita = Integer.parseInt(snapshot.child("modalita").getValue().toString());
    }

    public Notifica() {
        id = null;
    }

    public Map<String, Object> toMap() {
        HashMap<String, Object> ret = new HashMap<>();

        ret.put("id_mittente", id_mittente);
        ret.put("nome_mittente", nome_mittente);
        ret.put("titolo", titolo);
        ret.put("testo", testo);
        ret.put("modalita", modalita);
        ret.put("foto", foto);

        return ret;
    }

    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("id_mittente", id_mittente);
        bundle.putString("nome_mittente", nome_mittente);
        bundle.putString("titolo", titolo);
        bundle.putString("testo", testo);
        bundle.putString("foto", foto);
        bundle.putInt("modalita", modalita);

        return bundle;
    }
}
