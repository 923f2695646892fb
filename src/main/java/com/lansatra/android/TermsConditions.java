package com.lansatra.android;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Pagina di testo con i termini del servizio. Privacy, note legali e informazioni sono la stessa
 * pagina con un altro titolo e un altro testo.
 */
public class TermsConditions extends AppCompatActivity {

    protected int titolo() {
        return R.string.termini_condizioni;
    }

    protected int testo() {
        return R.string.testo_termini;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pagina_testo);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(titolo()));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) findViewById(R.id.testo)).setText(testo());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }
}
