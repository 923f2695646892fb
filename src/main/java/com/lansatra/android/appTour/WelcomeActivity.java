/*
 * First-launch screen where the user picks one of two modes before reaching LoginActivity. The
 * choice is stored in "your_prefs" as ImpostazioneNegozio: false for the customer button and its
 * arrow, true for the expo button and its arrow. PrimoAvvioWelcome is set to 1 at the same time,
 * so later launches go straight to login. A link that opened the app is forwarded as intent data
 * on every path. The layout is chosen by screen height and, on tall screens, sized in code.
 */
package com.lansatra.android.appTour;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.florent37.diagonallayout.DiagonalLayout;
import com.lansatra.android.LoginActivity;
import com.lansatra.android.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class WelcomeActivity extends AppCompatActivity {

    private static String TAG = "WelcomeAct";
    private DiagonalLayout diagonal ;
    private ImageView immagine_sotto ;
    private RelativeLayout btnCliente ;
    private RelativeLayout btnExpo ;
    private FloatingActionButton fab_visi ;
    private FloatingActionButton fab_expo ;

    private SharedPreferences sp ;

    private Boolean DEBUG = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sp = getSharedPreferences("your_prefs", Activity.MODE_PRIVATE);
        // The value is 0 when unset or after Lansatra.resetLogin; only 1 skips the choice.
        int primoAvvio = sp.getInt("PrimoAvvioWelcome", 0);

        Uri data = getIntent().getData();

        // finish() does not end onCreate, so execution continues below and inflates the layout
        // even on this path. The activity closes after onCreate returns.
        if(primoAvvio == 1){
            //Creo l'intent per lanciare l'activity del login
            Intent i = new Intent(this, LoginActivity.class);

            // Supporto per i link da web, passo i dati all'activity
            if(data != null){
                // The buttons below forward the incoming link too.
                i.setData(data) ;
            }

            //Avvio l'activity del login
            startActivity(i);

            //Chiudo l'activity corrente
            finish();

        }



        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // This is a raw pixel count, so the 1000 cutoff depends on screen resolution rather than
        // on density-independent size.
        int altezza = metrics.heightPixels;

        // Screens 1000 px or taller use the tall layout sized below. For example, a height of 1920
        // gives a diagonal of 960+60 = 1020 and an image of 960+100 = 1060.
        if (altezza >= 1000) {
            setContentView(R.layout.welcome_layout_2);
            diagonal = (DiagonalLayout) findViewById(R.id.diagona);
            immagine_sotto = (ImageView) findViewById(R.id.imaggine_sotto);
            ViewGroup.LayoutParams params = diagonal.getLayoutParams();
            params.height = (altezza / 2) + 60;
            diagonal.requestLayout();

            ViewGroup.LayoutParams paramsImmagine = immagine_sotto.getLayoutParams();
            paramsImmagine.height = (altezza / 2) + 100;
            immagine_sotto.requestLayout();

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                getSupportActionBar().setTitle(getString(R.string.modalita_login));
            }

            initControls();


            RelativeLayout.LayoutParams params_cliente = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Multiplying before dividing keeps precision: 5*1920/7 is 1371, whereas 5*(1920/7)
            // would be 1370.
            params_cliente.setMargins(0, (5 * altezza) / 7, 0, 0);
            btnCliente.setLayoutParams(params_cliente);
            btnCliente.requestLayout();

        } else {
            // The small layout keeps its XML sizes, and nothing is adjusted in code.
            setContentView(R.layout.welcome_layout_2_small);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                getSupportActionBar().setTitle(getString(R.string.modalita_login));
            }

            initControls();
        }
    }

    /**
     * Every menu item, including the toolbar's home button, simply closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }


    /**
     * Must run after setContentView, because the four views are looked up in whichever layout was
     * inflated. Both layouts need all four ids, or the setOnClickListener calls below hit null.
     */
    private void initControls(){
        btnCliente = (RelativeLayout)findViewById(R.id.bottone_cliente);
        btnExpo = (RelativeLayout)findViewById(R.id.bottone_expo);

        fab_visi = (FloatingActionButton)findViewById(R.id.arrowvisi);
        fab_expo = (FloatingActionButton)findViewById(R.id.arrowexpo);


        // The four listeners differ only in the ImpostazioneNegozio value, so any change to the
        // flow has to be repeated in each of them.
        btnCliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor spe = sp.edit();
                spe.putInt("PrimoAvvioWelcome",1);
                spe.putBoolean("ImpostazioneNegozio",false);
                // commit() writes synchronously, so both values are saved before LoginActivity is
                // started.
                spe.commit();
                Intent open_main = new Intent(WelcomeActivity.this, LoginActivity.class);
                // getData() is null when no link opened the app, and the intent then carries no
                // data.
                open_main.setData(getIntent().getData());


                WelcomeActivity.this.startActivity(open_main);
                WelcomeActivity.this.finish();


            }
        });

        // The expo choice follows the same steps with ImpostazioneNegozio set to true.
        btnExpo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor spe = sp.edit();
                spe.putInt("PrimoAvvioWelcome",1);
                spe.putBoolean("ImpostazioneNegozio",true);
                spe.commit();
                Intent open_main = new Intent(WelcomeActivity.this, LoginActivity.class);
                open_main.setData(getIntent().getData());
                WelcomeActivity.this.startActivity(open_main);
                WelcomeActivity.this.finish();


            }
        });

        // The arrow button repeats the btnCliente action.
        fab_visi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor spe = sp.edit();
                spe.putInt("PrimoAvvioWelcome",1);
                spe.putBoolean("ImpostazioneNegozio",false);
                spe.commit();
                Intent open_main = new Intent(WelcomeActivity.this, LoginActivity.class);
                open_main.setData(getIntent().getData());
                WelcomeActivity.this.startActivity(open_main);
                WelcomeActivity.this.finish();

            }
        });

        // The arrow button repeats the btnExpo action.
        fab_expo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor spe = sp.edit();
                spe.putInt("PrimoAvvioWelcome",1);
                spe.putBoolean("ImpostazioneNegozio",true);
                spe.commit();
                Intent open_main = new Intent(WelcomeActivity.this, LoginActivity.class);
                open_main.setData(getIntent().getData());
                WelcomeActivity.this.startActivity(open_main);
                WelcomeActivity.this.finish();

            }
        });


    }



}
