/*
 * Holds one promotion tied to a vetrina and converts it between a Firebase Realtime Database node,
 * a map for writing back, and an Android Bundle. A node's key becomes id and its children fill the
 * other fields. toMap emits the same child names but leaves id out, because id belongs to the node
 * key. getBundle and the Bundle constructor share key names, so a promotion can cross screens as
 * extras and come back with its id.
 */
package com.lansatra.android.tipi;

import android.os.Bundle;

import com.google.firebase.database.DataSnapshot;

import java.util.HashMap;
import java.util.Map;

// promozione vetrina

public class Promo {
    public String id=null;
    public String id_vetrina= null;
    public String nome_vetrina=null;
    public String titolo=null;
    public String testo=null;
    public String foto=null;
    public long data_creazione=0;
    /**
     * tipo starts at -1, and the Bundle constructor also falls back to -1 when the key is missing.
     */
    public int tipo=-1;
    public int colore=0;

    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putInt("tipo", tipo);
        bundle.putString("id_vetrina", id_vetrina);
        bundle.putString("nome_vetrina", nome_vetrina);
        bundle.putString("titolo", titolo);
        bundle.putString("foto", foto);
        bundle.putString("testo", testo);
        bundle.putInt("colore", colore);
        bundle.putLong("data_creazione", data_creazione);

        return bundle;
    }

    public Promo(String id, int tipo, String id_vetrina, String nome_vetrina, String titolo, String testo, String foto, long data_creazione, int colore) {
        this.id = id;
        this.testo = testo;
        this.titolo = titolo;
        this.nome_vetrina = nome_vetrina;
        this.foto = foto;
        this.tipo = tipo;
        this.colore = colore;
        this.data_creazione = data_creazione;
        this.id_vetrina = id_vetrina;
    }

    /**
     * Missing keys yield null strings and -1 for tipo, colore and data_creazione, whereas the
     * no-argument constructor leaves colore and data_creazione at 0.
     */
    public Promo(Bundle bundle) {
        id = bundle.getString("id", null);
        tipo = bundle.getInt("tipo", -1);
        id_vetrina = bundle.getString("id_vetrina", null);
        nome_vetrina = bundle.getString("nome_vetrina", null);
        titolo = bundle.getString("titolo", null);
        testo = bundle.getString("testo", null);
        foto = bundle.getString("foto", null);
        colore = bundle.getInt("colore", -1);
        data_creazione = bundle.getLong("data_creazione", -1);
    }

    public Promo(DataSnapshot snapshot) {
        id = snapshot.getKey();
        id_vetrina = (String) snapshot.child("id_vetrina").getValue();
        nome_vetrina = (String) snapshot.child("nome_vetrina").getValue();
        titolo = (String) snapshot.child("titolo").getValue();
        testo = (String) snapshot.child("testo").getValue();
        // foto is optional and stays null when the node has no such child.
        if (snapshot.hasChild("foto")) foto = (String) snapshot.child("foto").getValue();
        // Numbers are read through toString, so both a Long and a numeric string parse. If
        // data_creazione, colore or tipo is missing, getValue() is null and the constructor throws
        // instead of returning a partial object.
        data_creazione = Long.parseLong(snapshot.child("data_creazione").getValue().toString());
        colore = Integer.parseInt(snapshot.child("colore").getValue().toString());
        tipo = Integer.parseInt(snapshot.child("tipo").getValue().toString());
    }

    public Promo() {
        id = null;
    }

    public Map<String, Object> toMap() {
        HashMap<String, Object> ret = new HashMap<>();

        ret.put("titolo", titolo);
        ret.put("id_vetrina", id_vetrina);
        ret.put("nome_vetrina", nome_vetrina);
        ret.put("testo", testo);
        ret.put("foto", foto);
        ret.put("tipo", tipo);
        ret.put("colore", colore);
        ret.put("data_creazione", data_creazione);

        return ret;
    }
}
