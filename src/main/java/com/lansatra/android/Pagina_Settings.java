/*
 * Settings screen that mirrors the "ImpostazioneNegozio" boolean from the "your_prefs" preferences
 * in a switch and opens the terms, privacy, legal and about screens from four rows. The stored
 * flag is read once in onCreate to set the switch. Every later toggle shows a snackbar and writes
 * the new value back, so the preference and the switch stay in step while the screen is open. Any
 * toolbar item, including the up arrow, closes the activity.
 */
package com.lansatra.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;

public class Pagina_Settings extends AppCompatActivity {

    /**
     * Copy of the stored flag taken in onCreate; it is not updated when the switch changes.
     */
    private boolean impostazione_negozio;
    private SharedPreferences sp;
    private SwitchCompat switch_expo;
    private LinearLayout Linear_tec, Linear_privacy, Linear_legal, Linear_about;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pagina_settings);

        sp = getSharedPreferences("your_prefs", Activity.MODE_PRIVATE);
        // Defaults to false when the key has never been written, which leaves the switch off.
        impostazione_negozio = sp.getBoolean("ImpostazioneNegozio",false);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The action bar is set up only if the layout provides a toolbar; without one, the title
        // and up arrow are not set.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.Settings));
        }

        switch_expo = (SwitchCompat) findViewById(R.id.switch_expo);

        Linear_tec = (LinearLayout) findViewById(R.id.relative_legal1);
        Linear_privacy = (LinearLayout) findViewById(R.id.relative_legal2);
        Linear_legal = (LinearLayout) findViewById(R.id.relative_legal3);
        Linear_about = (LinearLayout) findViewById(R.id.relative_about);

        // Set before the listener below is attached, so restoring the saved state shows no
        // snackbar and writes nothing.
        if(impostazione_negozio){
            switch_expo.setChecked(true);
        }
        else{
            switch_expo.setChecked(false);
        }

        Linear_tec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the four rows starts its screen from the base context and puts no extras
                // in the intent.
                startActivity(new Intent(getBaseContext(), TermsConditions.class));
            }
        });

        Linear_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(), PrivacyConditions.class));
            }
        });

        Linear_legal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(), LegalInfo.class));
            }
        });

        Linear_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(), About.class));
            }
        });

        switch_expo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the snack_expo_off text and stores true; unchecked shows
                // snack_expo_on and stores false. Both use the same fixed background color and
                // append a newline to the message.
                if(isChecked){

                    Snackbar snackbar = Snackbar
                            .make(switch_expo, getString(R.string.snack_expo_off) + "\n", Snackbar.LENGTH_LONG);

                    View view = snackbar.getView();
                    view.setBackgroundColor(Color.parseColor("#E91E63"));
                    snackbar.show();

                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("ImpostazioneNegozio", true);
                    // commit writes synchronously, so the value is stored before the handler
                    // returns.
                    editor.commit();
                }
                else{
                    Snackbar snackbar = Snackbar
                            .make(switch_expo, getString(R.string.snack_expo_on) + "\n", Snackbar.LENGTH_LONG);

                    View view = snackbar.getView();
                    view.setBackgroundColor(Color.parseColor("#E91E63"));
                    snackbar.show();

                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("ImpostazioneNegozio", false);
                    editor.commit();
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item id is checked: any selection, including the up arrow enabled above, finishes the
        // activity and returns true.
        finish();
        return true;
    }
}
