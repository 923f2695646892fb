/*
 * Robolectric tests that round-trip the app's card, promo and user models through Parcel, Bundle
 * and the in-memory Firebase database, build a shop from a JSON record, and check Utility's date
 * and colour formatting. card() gives each test a freshly built card. assertSameCard compares the
 * fields that every round trip must keep. id and titolo are checked one by one, because a Bundle
 * keeps the first and drops the second. The database test writes with updateChildren and setValue,
 * then reads the same paths back through TestSupport.read.
 */
package com.lansatra.android.tipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.lansatra.android.TestSupport.read;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;

import androidx.core.content.ContextCompat;

import com.lansatra.android.R;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TipiTest {

    /**
     * Built anew on each call, so a test that changes the card cannot affect another; logo is null
     * and colore1 is negative so that a null string and a negative number go through every round
     * trip.
     */
    private static TesseraPunti card() {
        TesseraPunti t = new TesseraPunti();
        t.id = "c1"; t.id_vetrina = "v1"; t.nome_vetrina = "Bar"; t.obiettivo = "Un caffè"; t.titolo = "T";
        t.foto = "http://x/sfondo1.jpg"; t.logo = null; t.indirizzo = "Via Roma 1"; t.telefono = "0123";
        t.n_punti = 3; t.max_punti = 10; t.colore1 = -1; t.colore2 = 5;
        t.data_creazione = 1700000000000L; t.data_scadenza = 1800000000000L;
        return t;
    }

    /**
     * Leaves out id and titolo: the callers assert them separately, since after a Bundle trip
     * titolo comes back null.
     */
    private static void assertSameCard(TesseraPunti a, TesseraPunti b) {
        assertEquals(a.id_vetrina, b.id_vetrina); assertEquals(a.nome_vetrina, b.nome_vetrina);
        assertEquals(a.obiettivo, b.obiettivo); assertEquals(a.foto, b.foto); assertEquals(a.logo, b.logo);
        assertEquals(a.indirizzo, b.indirizzo); assertEquals(a.telefono, b.telefono);
        assertEquals(a.n_punti, b.n_punti); assertEquals(a.max_punti, b.max_punti);
        assertEquals(a.colore1, b.colore1); assertEquals(a.colore2, b.colore2);
        assertEquals(a.data_creazione, b.data_creazione); assertEquals(a.data_scadenza, b.data_scadenza);
    }

    @Test
    public void cardTravelsByParcelAndBundle() {
        TesseraPunti t = card();
        Parcel p = Parcel.obtain();
        t.writeToParcel(p, 0);
        // The write leaves the position at the end, so without this rewind createFromParcel would
        // start reading past what was written.
        p.setDataPosition(0);
        TesseraPunti fromParcel = TesseraPunti.CREATOR.createFromParcel(p);
        assertSameCard(t, fromParcel);
        assertEquals("c1", fromParcel.id);
        assertEquals("T", fromParcel.titolo);

        TesseraPunti fromBundle = new TesseraPunti(t.getBundle());
        assertSameCard(t, fromBundle);
        assertEquals("c1", fromBundle.id);
        // Unlike the Parcel, the Bundle does not carry titolo.
        assertNull(fromBundle.titolo);

        Promo promo = new Promo("p1", 1, "v1", "Bar", "Saldi", "Tutto al 50%", "http://x/p.jpg", 42L, 3);
        Promo back = new Promo(promo.getBundle());
        // Comparing the toMap() output checks every field that toMap writes without naming them
        // one by one.
        assertEquals(promo.toMap(), back.toMap());
        assertEquals("p1", back.id);
    }

    @Test
    public void cardPromoAndUserTravelThroughTheDatabase() {
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        Map<String, Object> updates = new HashMap<>();
        // One updateChildren call writes all three slash-separated paths; the in-memory database
        // splits each key into segments, so the card lands under vetrine, v1, cards, c1.
        updates.put("vetrine/v1/cards/c1", card().toMap());
        updates.put("vetrine/v1/promo/p1", new Promo("p1", 2, "v1", "Bar", "Saldi", "Tutto", null, 42L, 7).toMap());
        updates.put("vetrine/v1/clienti/u1", new Utente("Anna", "anna@example.com", 5L, "password").toMap());
        root.updateChildren(updates);
        Utente owner = new Utente("Marco", "marco@example.com", 9L, "google.com");
        // Passed as an object rather than a map, so the database stores the Utente's public
        // fields, with whole numbers kept as Long.
        root.child("utenti").child("u2").child("anagrafica").setValue(owner);

        DataSnapshot shop = read("/vetrine/v1/");
        // The shop holds only the card written at c1, so the first child is that card.
        TesseraPunti t = new TesseraPunti(shop.child("cards").getChildren().iterator().next());
        assertSameCard(card(), t);
        assertEquals("c1", t.id);
        Promo p = new Promo(shop.child("promo/p1"));
        assertEquals(2, p.tipo);
        assertEquals(7, p.colore);
        assertNull(p.foto);
        // No uid is passed, yet the test expects u1, the key of the snapshot it reads.
        Utente u = new Utente(shop.child("clienti/u1"), null);
        assertEquals("u1", u.uid);
        assertEquals(5L, u.data_registrazione);
        // Here the uid is given explicitly, since this snapshot's key is "anagrafica", not the
        // user's id.
        Utente back = new Utente(read("utenti/u2/anagrafica"), "u2");
        assertEquals("marco@example.com", back.email);
        assertEquals(9L, back.data_registrazione);
    }

    @Test
    public void aShopRecordWithoutPhotosIsReadWhole() throws Exception {
        // The record has no foto key; the test expects the constructor to leave foto null rather
        // than throw, and to read the numeric keys set to 7 as ints.
        JSONObject shop = new JSONObject().put("ID", 4).put("stato", 1).put("lon", 9.19).put("lat", 45.46);
        for (String key : new String[] {"nome", "descrizione_short", "descrizione_long", "telefono", "fax", "p_iva", "mail", "www", "indirizzo"}) shop.put(key, "x");
        for (String key : new String[] {"categoria", "tag", "raggio", "n_foto", "ultima_modifica", "rating", "n_visite", "data_creazione", "chat_attiva"}) shop.put(key, 7);
        Vetrina v = new Vetrina(shop);
        assertNull(v.foto);
        assertEquals(7, v.rating);
        assertEquals(7, v.chat_attiva);
    }

    @Test
    public void expiryDateAndCardColoursAreShownFromTheirCodes() {
        Context context = RuntimeEnvironment.getApplication();
        // A zero timestamp is expected to give an empty string rather than a date.
        assertEquals("", Utility.longToData(context, 0));
        Calendar day = Calendar.getInstance();
        day.set(2027, Calendar.MARCH, 9, 18, 30);
        // The expected text comes from the platform's DateFormat for the same context, so the
        // check holds whatever locale Robolectric uses.
        assertEquals(android.text.format.DateFormat.getDateFormat(context).format(day.getTime()),
                Utility.longToData(context, day.getTimeInMillis()));

        // Codes 0 and 15 map to the color_tessera_0 and color_tessera_15 resources; -1, the value
        // the card fixture uses for colore1, is expected to give white.
        assertEquals(ContextCompat.getColor(context, R.color.color_tessera_0), Utility.getColorTessera(context, 0));
        assertEquals(ContextCompat.getColor(context, R.color.color_tessera_15), Utility.getColorTessera(context, 15));
        assertEquals(Color.WHITE, Utility.getColorTessera(context, -1));
    }
}
