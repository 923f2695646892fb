/*
 * Models one points card under a vetrina: progress n_punti out of max_punti, goal text, images,
 * two colours, contact details, and creation and expiry times. It is built from a Firebase
 * Realtime Database node, a Bundle, another instance or a Parcel, and written out as a map, a
 * Bundle or a Parcel. The map and Bundle forms are keyed by name. The Parcel form is positional,
 * so writeToParcel and the Parcel constructor must list fields in the same order. CREATOR lets
 * Android rebuild cards passed in Intents or saved state.
 */
package com.lansatra.android.tipi;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.DataSnapshot;

import java.util.HashMap;
import java.util.Map;

// offerta sotto il marchio di un vetrina

public class TesseraPunti implements Parcelable {
    public String id=null;
    public String id_vetrina=null;
    public String obiettivo=null;
    public String foto=null;
    public String logo=null;
    public String titolo=null;
    public String nome_vetrina =null;
    public int n_punti;
    public int max_punti;
    /**
     * Color.WHITE is the int -1 (0xFFFFFFFF), so the -1 fallback used by the Bundle constructor
     * also yields white.
     */
    public int colore1= Color.WHITE;
    public int colore2 = Color.WHITE;

    public String indirizzo=null;
    public String telefono=null;

    public long data_scadenza=-1;
    public long data_creazione=0;



    /**
     * Absent keys give null strings and -1 for every int and long, including both points counts
     * and both timestamps.
     */
    public TesseraPunti(Bundle bundle) {
        id = bundle.getString("id", null);
        id_vetrina = bundle.getString("id_vetrina", null);
        nome_vetrina = bundle.getString("nome_vetrina", null);
        obiettivo = bundle.getString("obiettivo", null);
        foto = bundle.getString("foto", null);
        logo = bundle.getString("logo", null);
        indirizzo = bundle.getString("indirizzo", null);
        telefono = bundle.getString("telefono", null);
        n_punti = bundle.getInt("n_punti", -1);
        max_punti = bundle.getInt("max_punti", -1);
        colore1 = bundle.getInt("colore1", -1);
        colore2 = bundle.getInt("colore2", -1);
        data_scadenza = bundle.getLong("data_scadenza", -1);
        data_creazione = bundle.getLong("data_creazione", -1);
    }

    /**
     * Every numeric child is required: each is read with getValue().toString(), which throws a
     * NullPointerException when the child is missing. Going through text accepts values stored as
     * Long or as numeric strings. Absent string children simply leave their fields null.
     */
    public TesseraPunti(DataSnapshot snapshot) {
        id = snapshot.getKey();
        id_vetrina = (String) snapshot.child("id_vetrina").getValue();
        nome_vetrina = (String) snapshot.child("nome_vetrina").getValue();
        titolo = (String) snapshot.child("titolo").getValue();
        obiettivo = (String) snapshot.child("obiettivo").getValue();
        foto = (String) snapshot.child("foto").getValue();
        logo = (String) snapshot.child("logo").getValue();
        indirizzo = (String) snapshot.child("indirizzo").getValue();
        telefono = (String) snapshot.child("telefono").getValue();
        n_punti = Integer.parseInt(snapshot.child("n_punti").getValue().toString());
        max_punti = Integer.parseInt(snapshot.child("max_punti").getValue().toString());
        colore1 = Integer.parseInt(snapshot.child("colore1").getValue().toString());
        colore2 = Integer.parseInt(snapshot.child("colore2").getValue().toString());
        data_creazione = Long.parseLong(snapshot.child("data_creazione").getValue().toString());
        data_scadenza = Long.parseLong(snapshot.child("data_scadenza").getValue().toString());
    }

    /**
     * Copies every field of p. The String references are shared, but String is immutable, so later
     * changes to the copy's fields never alter p.
     */
    public TesseraPunti(TesseraPunti p) {
        id = p.id;
        id_vetrina = p.id_vetrina;
        obiettivo = p.obiettivo;
        foto = p.foto;
        logo = p.logo;
        titolo = p.titolo;
        nome_vetrina = p.nome_vetrina;
        indirizzo = p.indirizzo;
        telefono = p.telefono;
        n_punti = p.n_punti;
        max_punti = p.max_punti;
        colore1 = p.colore1;
        colore2 = p.colore2;
        data_scadenza = p.data_scadenza;
        data_creazione = p.data_creazione;
    }

    public TesseraPunti() {
        id = null;
    }

    /**
     * id is left out because it is the database node's key; the snapshot constructor reads these
     * same child names back.
     */
    public Map<String, Object> toMap() {
        HashMap<String, Object> ret = new HashMap<>();

        ret.put("titolo", titolo);
        ret.put("id_vetrina", id_vetrina);
        ret.put("nome_vetrina", nome_vetrina);
        ret.put("obiettivo", obiettivo);
        ret.put("foto", foto);
        ret.put("logo", logo);
        ret.put("indirizzo", indirizzo);
        ret.put("telefono", telefono);
        ret.put("n_punti", n_punti);
        ret.put("max_punti", max_punti);
        ret.put("colore1", colore1);
        ret.put("colore2", colore2);
        ret.put("data_creazione", data_creazione);
        ret.put("data_scadenza", data_scadenza);

        return ret;
    }

    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("id_vetrina", id_vetrina);
        bundle.putString("nome_vetrina", nome_vetrina);
        bundle.putString("obiettivo", obiettivo);
        bundle.putString("foto", foto);
        bundle.putString("logo", logo);
        bundle.putString("indirizzo", indirizzo);
        bundle.putString("telefono", telefono);
        bundle.putInt("n_punti", n_punti);
        bundle.putInt("max_punti", max_punti);
        bundle.putInt("colore1", colore1);
        bundle.putInt("colore2", colore2);
        bundle.putLong("data_creazione", data_creazione);
        bundle.putLong("data_scadenza", data_scadenza);
        return bundle;
    }


    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the strings first, then the four ints, then data_scadenza before data_creazione.
     * Parcel values carry no names, so the Parcel constructor must read in exactly this order or
     * values land in the wrong fields.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(id_vetrina);
        out.writeString(obiettivo);
        out.writeString(foto);
        out.writeString(logo);
        out.writeString(titolo);
        out.writeString(nome_vetrina);
        out.writeString(indirizzo);
        out.writeString(telefono);

        out.writeInt(n_punti);
        out.writeInt(max_punti);
        out.writeInt(colore1);
        out.writeInt(colore2);

        out.writeLong(data_scadenza);
        out.writeLong(data_creazione);

    }

    /**
     * Android calls createFromParcel to rebuild a card from data written by writeToParcel, and
     * newArray when it needs a typed array for parcelled lists.
     */
    public static final Creator<TesseraPunti> CREATOR
            = new Creator<TesseraPunti>() {
        public TesseraPunti createFromParcel(Parcel in) {
            return new TesseraPunti(in);
        }

        public TesseraPunti[] newArray(int size) {
            return new TesseraPunti[size];
        }
    };

    /**
     * Mirrors writeToParcel field for field; a new field must be added at the same position in
     * both methods.
     */
    protected TesseraPunti(Parcel in) {
        id = in.readString();
        id_vetrina = in.readString();
        obiettivo = in.readString();
        foto = in.readString();
        logo = in.readString();
        titolo = in.readString();
        nome_vetrina = in.readString();
        indirizzo = in.readString();
        telefono = in.readString();

        n_punti = in.readInt();
        max_punti = in.readInt();
        colore1 = in.readInt();
        colore2 = in.readInt();
        data_scadenza = in.readLong();
        data_creazione = in.readLong();
    }
}
