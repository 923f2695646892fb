/*
 * Shows a customer's card read-only. onCreate rebuilds the TesseraPunti from the intent extras,
 * puts its nome_vetrina in the toolbar and puts the front fragment in R.id.frametessera. The
 * fragments call back cliccaTessera and cliccaBackTessera, which swap in a new instance of the
 * other face from the same tessera through gira's flip animations.
 */
package com.lansatra.android.tesseraPunti;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lansatra.android.R;
import com.lansatra.android.tipi.TesseraPunti;

/**
 * Tessera del cliente in sola lettura: fronte e retro, girati con un tocco come nella home del
 * negozio. Gli extra sono il Bundle della tessera (TesseraPunti.getBundle).
 */
public class ActivityTessera extends AppCompatActivity implements FragmentTesseraFront.clickInterface,
        FragmentTesseraBack.clickInterface {

    private TesseraPunti tessera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tessera);
        tessera = new TesseraPunti(getIntent().getExtras());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(tessera.nome_vetrina);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FragmentTesseraFront front = FragmentTesseraFront.newInstance(this, tessera);
        front.settamodlita_visulizzazione(1);
        getFragmentManager().beginTransaction()
                .replace(R.id.frametessera, front, FragmentTesseraFront.FRAGMENT_TAG).commit();
    }

    @Override
    public void cliccaTessera() {
        // Both faces go under FragmentTesseraFront.FRAGMENT_TAG, so that tag finds whichever face
        // is showing; the last argument is whether the card has a foto.
        gira().replace(R.id.frametessera, FragmentTesseraBack.newInstance(this, tessera, tessera.foto != null),
                FragmentTesseraFront.FRAGMENT_TAG).commit();
    }

    @Override
    public void cliccaBackTessera() {
        gira().replace(R.id.frametessera, FragmentTesseraFront.newInstance(this, tessera),
                FragmentTesseraFront.FRAGMENT_TAG).commit();
    }

    private FragmentTransaction gira() {
        return getFragmentManager().beginTransaction().setCustomAnimations(
                R.animator.card_flip_right_in, R.animator.card_flip_right_out,
                R.animator.card_flip_left_in, R.animator.card_flip_left_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the Up arrow enabled in onCreate included, closes the screen.
        finish();
        return true;
    }
}
