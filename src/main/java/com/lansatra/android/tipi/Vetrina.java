/*
 * Holds one record as a flat set of public fields, filled by the long constructor, by the JSON
 * constructor from a server object, or by the setters after the no-argument constructor. The JSON
 * constructor reads stato and ID first and, when stato is 9, reads nothing else. In that case
 * statistiche stays null. The nested statVetrina carries visit and friend counts. When built from
 * JSON or by the long constructor, n_visite mirrors numVisite.
 */
package com.lansatra.android.tipi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vetrina {

    public int id;
    public int utente;
    public String nome;
    public String descrizione_short;
    public String descrizione_long;
    public int categoria;
    public int tag;
    public String telefono;
    public String fax;
    public String p_iva;
    public String mail;
    public String www;
    public String indirizzo;
    public String markerID;
    public double lon;
    public double lat;
    public int raggio;
    /**
     * Starts at 5. The long constructor always replaces it. The JSON constructor replaces it only
     * when stato isn't 9 and reading gets as far as n_foto.
     */
    public int n_foto = 5;
    /**
     * Stays null unless a constructor or setFoto supplies an array.
     */
    public String [] foto = null;
    public int rating;
    public int n_visite;
    public int data_creazione;
    public int stato;
    public int chat_attiva;
    public int preferito;
    public statVetrina statistiche;
    public int ultima_modifica;
    public int ultima_visita;

    public Vetrina (){

        statistiche = new statVetrina();

    }

    /**
     * Copies each argument into its field, but ultima_visita is not among the parameters and keeps
     * 0. The parameters take lat_ before lon_, the reverse of the field order.
     */
    public Vetrina (int id_,String nome_,int utente_,String descrizione_short_,
                            String descrizione_long_,int categoria_,int tag_,String telefono_,String fax_,String p_iva_,String mail_,
                            String www_,String indirizzo_,double lat_,double lon_,int raggio_,int n_foto_,
                            String [] foto_,int rating_,int n_visite_,int data_creazione_,int stato_, int chat_attiva_, int preferito_, int ultima_modifica_){

        if (id_!=0)
            this.id = id_;
        this.nome = nome_;
        this.utente = utente_;
        this.descrizione_short = descrizione_short_;
        this.descrizione_long = descrizione_long_;
        this.categoria = categoria_;
        this.tag = tag_;
        this.telefono = telefono_;
        this.fax = fax_;
        this.p_iva = p_iva_;
        this.mail = mail_;
        this.www = www_;
        this.indirizzo = indirizzo_;
        this.lon = lon_;
        this.lat = lat_;
        this.raggio = raggio_;
        this.n_foto = n_foto_;
        this.foto = foto_;
        this.rating = rating_;
        this.n_visite = n_visite_;
        this.data_creazione = data_creazione_;
        this.stato = stato_;
        this.chat_attiva = chat_attiva_;
        this.preferito = preferito_;
        // The counters start with numVisite equal to n_visite_ and numAmici at 0, so the two visit
        // counts agree at construction.
        statistiche = new statVetrina();
        statistiche.numVisite = n_visite_;
        statistiche.numAmici = 0;
        this.ultima_modifica = ultima_modifica_;
    }

    /**
     * If stato is missing or not an integer, the exception is only logged. Then stato and ID both
     * stay 0, and because 0 is not 9 the full read below still runs.
     */
    public Vetrina(JSONObject jo){
        try {
            this.stato = jo.getInt("stato");
            this.id = jo.getInt("ID");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With stato 9 the object keeps only stato and ID. Every other field stays at its default,
        // foto stays null, n_foto stays 5 and statistiche stays null.
        if (this.stato != 9) {
            // The first missing or mistyped key ends this block through the return. Fields read
            // before it keep their values, later ones keep their defaults, and ultima_visita is
            // not read at all.
            try {

                this.nome = jo.getString("nome");
                this.descrizione_short = jo.getString("descrizione_short");
                this.descrizione_long = jo.getString("descrizione_long");
                this.categoria = jo.getInt("categoria");
                this.tag = jo.getInt("tag");
                this.telefono = jo.getString("telefono");
                this.fax = jo.getString("fax");
                this.p_iva = jo.getString("p_iva");
                this.mail = jo.getString("mail");
                this.www = jo.getString("www");
                this.indirizzo = jo.getString("indirizzo");
                this.lon = jo.getDouble("lon");
                this.lat = jo.getDouble("lat");
                this.raggio = jo.getInt("raggio");
                this.n_foto = jo.getInt("n_foto");
                this.ultima_modifica = jo.getInt("ultima_modifica");
                // foto is sized from the JSON array's length, not from n_foto, so the two can
                // disagree. Without a photo array foto stays null.
                JSONArray foto_array = jo.optJSONArray("foto");
                if (foto_array != null) {
                    this.foto = new String[foto_array.length()];
                    for (int i = 0; i<foto_array.length(); i++){
                        this.foto[i] = foto_array.getString(i);
                    }
                }
                this.rating = jo.getInt("rating");
                // statistiche is created here, so an exception from any earlier key leaves it
                // null.
                statistiche = new statVetrina();
                statistiche.numVisite = jo.getInt("n_visite");
                this.n_visite = statistiche.numVisite;
                this.data_creazione = jo.getInt("data_creazione");
                this.stato = jo.getInt("stato");
                this.chat_attiva = jo.getInt("chat_attiva");

                // preferito is optional. A missing or non-integer value gives 0 instead of
                // aborting the read.
                try {
                    this.preferito = jo.getInt("preferito");
                } catch (JSONException e) {
                    this.preferito = 0;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            // ultima_visita is optional and read only after the main block succeeded. When it is
            // absent the field stays 0 and nothing is logged.
            try {
                this.ultima_visita = jo.getInt("ultima_visita");
            } catch (JSONException e) {
            }
        }
    }

    /**
     * This is a non-static inner class, so each instance belongs to an enclosing Vetrina. The
     * constructors above create it with new statVetrina().
     */
    public class statVetrina {

        public int numVisite;
        public int numAmici;

    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setDescrizione_short(String descrizione_short) {
        this.descrizione_short = descrizione_short;
    }

    public void setDescrizione_long(String descrizione_long) {
        this.descrizione_long = descrizione_long;
    }

    public void setCategoria(int categoria) {
        this.categoria = categoria;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setRaggio(int raggio) {
        this.raggio = raggio;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setWww(String www) {
        this.www = www;
    }

    public void setIndirizzo(String indirizzo) {
        this.indirizzo = indirizzo;
    }

    public void setP_iva(String p_iva) {
        this.p_iva = p_iva;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setN_foto(int n_foto) {
        this.n_foto = n_foto;
    }

    public void setFoto(String[] foto) {
        this.foto = foto;
    }

    /**
     * Writes into statistiche. That object exists after the no-argument or long constructor, or
     * after the JSON constructor got past rating.
     */
    public void setNumAmici (int n) {
        this.statistiche.numAmici = n;
    }
}
