/*
 * Carries a record's details for the Firebase Realtime Database. toMap turns five fields into a
 * key-value map, and getAnagrafica fills the same five fields back from a DataSnapshot, using the
 * same child names. The id field is set only through setId and is left out of toMap, so it travels
 * beside the stored values rather than among them.
 */
package com.lansatra.android.tipi;

import com.google.firebase.database.DataSnapshot;

import java.util.HashMap;
import java.util.Map;

public class VetrinaFirebase {

    public String nome;
    public String indirizzo;
    public String telefono;
    public Long data_creazione;
    public String proprietario;
    public String id;

    public VetrinaFirebase() {}

    public VetrinaFirebase(String nome, String telefono, String indirizzo, Long data_creazione, String proprietario) {

        this.nome = nome;
        this.telefono = telefono;
        this.indirizzo = indirizzo;
        this.data_creazione = data_creazione;
        this.proprietario = proprietario;

    }

    public Map<String, Object> toMap() {

        Map<String, Object> result = new HashMap<>();
        result.put("nome", this.nome);
        result.put("telefono", this.telefono);
        result.put("indirizzo", this.indirizzo);
        result.put("data_creazione", this.data_creazione);
        result.put("proprietario", this.proprietario);

        return result;
    }

    public void setId(String id) { this.id = id; }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public void setIndirizzo(String indirizzo) {
        this.indirizzo = indirizzo;
    }

    public void setProprietario(String proprietario) {
        this.proprietario = proprietario;
    }

    public void getAnagrafica (DataSnapshot dataSnapshot) {

        this.nome = (String) dataSnapshot.child("nome").getValue();
        this.indirizzo = (String) dataSnapshot.child("indirizzo").getValue();
        this.telefono = (String) dataSnapshot.child("telefono").getValue();
        // The value goes through toString and parseLong, so a stored number of any boxed type
        // becomes a Long. When the child is missing, getValue returns null and the toString call
        // throws.
        this.data_creazione =  Long.parseLong(dataSnapshot.child("data_creazione").getValue().toString());
        this.proprietario = (String) dataSnapshot.child("proprietario").getValue();

    }
}
