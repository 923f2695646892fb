/*
 * Pairs a TesseraPunti with per-card figures kept beside it: licenza, abilitato, n_clienti and
 * data_attivazione. Card data always goes into the nested tessera object, which is built either
 * from individual values or from a JSONObject. The JSON path reads keys in guarded groups, so a
 * bad key loses only part of the data rather than failing the whole object.
 */
package com.lansatra.android.tipi;

import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

public class TesseraPuntiStat {
    public int id;
    public TesseraPunti tessera;
    public String nome_vetrina;
    public int n_punti;
    public int max_punti;
    public int colore1 = Color.WHITE;
    public int colore2 = Color.WHITE;
    public String obiettivo;
    public String titolo;
    public String foto;
    public String logo;
    public String testo_logo;
    public int licenza=0;
    public long data_scadenza = 0;
    public int abilitato = 0;
    public int n_clienti = 0;
    public long data_attivazione = 0;

    public TesseraPuntiStat() {
        // This constructor leaves tessera null, so code must assign it before reading any card
        // field through it.
        id = -1;
    }

    public TesseraPuntiStat(String id,
                            String titolo,
                            String foto,
                            String obiettivo,
                            String nome_vetrina,
                            int n_punti,
                            int max_punti,
                            String logo,
                            long data_scadenza,
                            long data_creazione,
                            int colore1,
                            int colore2,
                            int abilitato,
                            int licenza,
                            int n_clienti) {
        // Card values go into a fresh TesseraPunti; only abilitato, licenza and n_clienti are
        // stored on this object itself.
        this.tessera = new TesseraPunti();
        this.tessera.id = id;
        this.tessera.obiettivo = obiettivo;
        this.tessera.titolo = titolo;
        this.tessera.nome_vetrina = nome_vetrina;
        this.tessera.foto = foto;
        this.tessera.logo = logo;
        this.tessera.data_scadenza = data_scadenza;
        this.tessera.data_creazione = data_creazione;
        this.tessera.n_punti = n_punti;
        this.tessera.max_punti = max_punti;
        this.tessera.colore1 = colore1;
        this.tessera.colore2 = colore2;
        this.abilitato = abilitato;
        this.licenza = licenza;
        this.n_clienti = n_clienti;
    }

    /**
     * Keys are read in three guarded groups. A missing or mistyped nome_vetrina or data_scadenza
     * loses only that field. In the last group, the first failing key skips every key after it,
     * and those fields keep their defaults; for example, a missing "foto" leaves logo, the points
     * counts, the colours, licenza, abilitato, data_attivazione and n_clienti unset.
     */
    public TesseraPuntiStat(JSONObject jso) {
        this.tessera = new TesseraPunti();
        try {
            this.tessera.nome_vetrina = jso.getString("nome_vetrina");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // getInt yields an int, which is widened into the long data_scadenza.
            this.tessera.data_scadenza = jso.getInt("data_scadenza");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.tessera.id = jso.getString("ID");
            this.tessera.titolo = jso.getString("titolo");
            this.tessera.obiettivo = jso.getString("obiettivo");
            this.tessera.foto = jso.getString("foto");
            this.tessera.logo = jso.getString("logo");
            this.tessera.n_punti = jso.getInt("n_punti");
            this.tessera.max_punti = jso.getInt("max_punti");
            this.tessera.colore1 = jso.getInt("colore1");
            this.tessera.colore2 = jso.getInt("colore2");
            this.licenza = jso.getInt("licenza");
            this.abilitato = jso.getInt("abilitato");
            // The JSON data_creazione value becomes data_attivazione on this object, not
            // tessera.data_creazione.
            this.data_attivazione = jso.getInt("data_creazione");
            this.n_clienti = jso.getInt("n_clienti");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
