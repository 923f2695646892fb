/*
 * Shows one remote image full screen, taking its URL and title from the launching intent's extras
 * "urlimmagine" and "titolo". onCreate inflates the layout, installs the toolbar as action bar
 * when the layout has one, then has Picasso load the URL into the TouchImageView. Any options item
 * closes the screen.
 */
package com.lansatra.android;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;

public class VisualizzaImmaginiFullscreen3 extends AppCompatActivity {

    TouchImageView mImageView;
    private String urlImg;
    private String stringTitolo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.visualizza_immagine_fullscreeen2);
        mImageView = (TouchImageView) findViewById(R.id.imgView);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        Bundle bundle = getIntent().getExtras();
        // Without extras, neither title nor image is set, so the layout's defaults stay visible.
        if (bundle != null) {
            urlImg = bundle.getString("urlimmagine");
            stringTitolo  = bundle.getString("titolo");


            getSupportActionBar().setTitle(stringTitolo);
            Picasso.with(this)
                    .load(urlImg)
                    .placeholder(R.drawable.camera_light_grey_contorno)
                    .into(mImageView);

        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, including the Up arrow enabled above, just finishes this activity and
        // returns to the previous one on the back stack.
        finish();
        return true;
    }

}
