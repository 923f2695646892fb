/*
 * Holds one record built from values or from a server JSON object. The no-argument constructor
 * marks an empty record with id -1.
 */
package com.lansatra.android.tipi;

import org.json.JSONException;
import org.json.JSONObject;

public class Volantino {

    public int id;
    public int vetrina;
    public String titolo;
    public String descrizione;
    public String foto;
    public int visualizzazioni;
    public int ricevuto;

    public Volantino(){
        this.id=-1;
    }

    public Volantino(int id, int vetrina, String titolo, String descrizione,
                     String foto, int visualizzazioni, int ricevuto) {

        this.id=id;
        this.titolo = titolo;
        this.descrizione = descrizione;
        this.foto = foto;
        this.vetrina = vetrina;
        this.visualizzazioni = visualizzazioni;
        this.ricevuto = ricevuto;
    }

    /**
     * Keys are read in order, and the first missing or mistyped key stops the rest, which keep
     * their defaults. If ID itself is missing, id is 0 rather than -1, because this constructor
     * does not run the no-argument one.
     */
    public Volantino(JSONObject jo){

        try {
            this.id = jo.getInt("ID");
            this.titolo = jo.getString("titolo");
            this.descrizione = jo.getString("descrizione");
            this.foto = jo.getString("foto");
            this.visualizzazioni = jo.getInt("visualizzazioni");
            this.vetrina = jo.getInt("vetrina");
            this.ricevuto = jo.getInt("ricevuto");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
