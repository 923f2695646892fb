/*
 * Hosts a slide-based editor for a promotion, with a live preview fragment placed above a
 * ViewPager of slides. onCreate adds or restores the preview, builds the adapter, lets the
 * subclass fill it in init(), then counts the slides to set up the dots and the initial buttons. A
 * page-change listener blends the background colours, switches the preview hints and the third
 * slide's layout according to modalitaimmagine, and fades the navigation buttons in or out. The
 * force-hidden flags let the hide*() calls win over those automatic fades. The setters at the
 * bottom forward values from the slides to FragmentPromozione, and some also keep them in public
 * fields.
 */
package com.lansatra.android.messaggioPromozione;

import android.animation.ArgbEvaluator;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.lansatra.android.R;
import com.lansatra.android.tesseraPunti.FragmentTesseraBack;
import com.lansatra.android.tesseraPunti.FragmentTesseraFront;
import com.lansatra.android.tesseraPunti.PagerAdapterV13;
import com.lansatra.android.tipi.Utility;
import com.lansatra.android.tipi.Vetrina;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public abstract class AppTour_MessaggioPromozione extends AppCompatActivity {
    public boolean SHOW_CARD_FRONT = true;
    public static Vetrina vetrinaGlobal;
    protected static final int CAMERA_REQUEST = 0;
    protected static final int GALLERY_PICTURE = 1;
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private final ArrayList<Integer> colors = new ArrayList<>();
    private final List<Fragment> fragments = new Vector<>();
    private FragmentTesseraFront tesseraFragmentFront;
    private FragmentTesseraBack tesseraFragmentBack;
    private FragmentPromozione fragmentPromozione;
    private ViewPager introViewPager;
    private RelativeLayout controlsRelativeLayout;
    private Button skipIntroButton;
    private ImageButton nextSlideImageButton;
    private ImageButton previousSlideImageButton;
    private Button doneSlideButton;
    private View separatorView;
    private int colore_retro = 0;
    private int colore_avanti = -1;
    private TextView[] dots;
    private LinearLayout dotsLayout;
    private int numberOfSlides = 0;
    private int activeDotColor;
    private int inactiveDocsColor;
    /**
     * Index of the last selected page, kept by onPageSelected; the next and previous buttons step
     * from it.
     */
    private int currentPosition = 0;
    /**
     * Set by the hide*() methods and cleared by the show*() methods, so the page listener never
     * fades in a button the subclass chose to hide.
     */
    private boolean isSkipForceHidden;
    private boolean isNextForceHidden;
    private boolean isDoneForceHidden;
    public PagerAdapterV13 pagerAdapter;
    private Context context;
    public String immaginePromo;
    public String titoloPromo;
    public String messaggioPromo;
    /**
     * Read on every page selection to pick the image or no-image layout of slide 2 and to decide
     * whether hint colours change.
     */
    public boolean modalitaimmagine = true;
    public boolean stato_switch_logo = false;
    public long scadenza = -1;
    /**
     * Last background index passed to settacolorsfondo; -1 until then.
     */
    public int colore = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_crea_promozione);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // commit() is asynchronous, so the fragment's views do not exist until its onCreateView
        // runs. The setters at the end of this class must not be called before then. A recreated
        // activity keeps the preview that the system restored.
        fragmentPromozione = (FragmentPromozione) getFragmentManager().findFragmentByTag(FragmentPromozione.FRAGMENT_TAG);
        // On first creation no fragment carries the tag; after recreation the FragmentManager has
        // already restored it, and adding another would stack a second preview.
        if (fragmentPromozione == null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            fragmentPromozione = FragmentPromozione.newInstance();
            ft.add(R.id.framePromozione, fragmentPromozione, FragmentPromozione.FRAGMENT_TAG);
            ft.commit();
        }

        introViewPager = (ViewPager) findViewById(R.id.introViewPager);
        controlsRelativeLayout = (RelativeLayout) findViewById(R.id.controlsRelativeLayout);
        skipIntroButton = (Button) findViewById(R.id.skipIntroButton);
        nextSlideImageButton = (ImageButton) findViewById(R.id.nextSlideImageButton);
        previousSlideImageButton = (ImageButton) findViewById(R.id.previousSlideImageButton);
        doneSlideButton = (Button) findViewById(R.id.doneSlideButton);
        separatorView = findViewById(R.id.separatorView);
        dotsLayout = (LinearLayout) findViewById(R.id.viewPagerCountDots);
        activeDotColor = getResources().getColor(R.color.accentLight);

        inactiveDocsColor = Color.WHITE;
        // The adapter must exist before init() runs, because addSlide() calls
        // notifyDataSetChanged() on it.
        pagerAdapter = new PagerAdapterV13(getFragmentManager(), fragments);
        introViewPager.setAdapter(pagerAdapter);


        //prendo i fragment creati nelle classi figlie e li inserisco nell'oggetto ViewPagerAdapter inizializzato sopra
        init(savedInstanceState);

        // The count is taken once, after init(); slides added later get no dot and do not move the
        // last-slide logic.
        numberOfSlides = fragments.size();
        // With several slides the dots are built and skip may show; with one slide there is
        // nothing to page through, so done replaces skip and next.
        if (numberOfSlides > 1) {
            setViewPagerDots();
            if (!isSkipForceHidden)
                skipIntroButton.setVisibility(View.VISIBLE);
        } else {                                //se è un fragment solo
            skipIntroButton.setVisibility(View.INVISIBLE);
            nextSlideImageButton.setVisibility(View.INVISIBLE);
            if (!isDoneForceHidden)
                doneSlideButton.setVisibility(View.VISIBLE);
        }

        setListeners();

    }

    public abstract void init(Bundle savedInstanceState);

    /**
     * Metodo chiamato quando si aggiunge una slide
     */
    public void addSlide(Fragment fragment) {
        fragments.add(fragment);
        addBackgroundColor(0);
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Metodo chiamato quando si aggiunge una slide.
     */
    public void addSlide(Fragment fragment, int backgroundColor) {
        fragments.add(fragment);
        addBackgroundColor(backgroundColor);
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * @return the current slide
     */
    public int getCurrentSlide() {
        return introViewPager.getCurrentItem();
    }

    public void setCurrentSlide(int slide) {
        introViewPager.setCurrentItem(slide, true);
    }

    public abstract void onSkipPressed();

    public abstract void onDonePressed();

    public void setSkipText(String text) {
        skipIntroButton.setText(text);
    }

    public void setDoneText(String text) {
        doneSlideButton.setText(text);
    }

    public void setSkipButtonTextColor(int textColor) {
        skipIntroButton.setTextColor(textColor);
    }

    public void setNextButtonColorToWhite() {

        nextSlideImageButton.setImageResource(R.drawable.ic_next_white_24dp);
    }

    public void setPreviousButtonColorToWhite() {

        previousSlideImageButton.setImageResource(R.drawable.ic_next_white_24dp);

    }

    public void setNextButtonColorToBlack() {

        nextSlideImageButton.setImageResource(R.drawable.ic_next_black_24dp);
    }

    public void setDoneButtonTextColor(int textColor) {
        doneSlideButton.setTextColor(textColor);
    }

    public void setSeparatorColor(int separatorColor) {
        separatorView.setBackgroundColor(separatorColor);
    }

    public void setActiveDotColor(int activeDotColor) {
        this.activeDotColor = activeDotColor;
    }

    public void setInactiveDocsColor(int inactiveDocsColor) {
        this.inactiveDocsColor = inactiveDocsColor;
    }

    public void showSkip() {
        skipIntroButton.setVisibility(View.VISIBLE);
        isSkipForceHidden = false;
    }

    public void hideSkip() {
        skipIntroButton.setVisibility(View.INVISIBLE);
        isSkipForceHidden = true;
    }

    public void showNext() {
        nextSlideImageButton.setVisibility(View.VISIBLE);
        isNextForceHidden = false;
    }

    public void hideNext() {
        nextSlideImageButton.setVisibility(View.INVISIBLE);
        isNextForceHidden = true;
    }

    public void showDone() {
        doneSlideButton.setVisibility(View.VISIBLE);
        isDoneForceHidden = false;
    }

    public void hideDone() {
        doneSlideButton.setVisibility(View.INVISIBLE);
        isDoneForceHidden = true;
    }

    public void showIndicatorDots() {
        dotsLayout.setVisibility(View.VISIBLE);
    }

    public void hideIndicatorDots() {
        dotsLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Calling this directly, without adding a slide, shifts the pairing between slides and colours
     * used while scrolling.
     */
    protected void addBackgroundColor(int color) {
        colors.add(color);
    }

    /**
     * Returns the adapter's list, which the adapter was built with from the same fragments list
     * that addSlide fills.
     */
    public List<Fragment> getSlides() {
        return pagerAdapter.getFragments();
    }

    private void setListeners() {

        // The listener reads colors, numberOfSlides and dots, so it is attached only after init()
        // and the dot setup.
        introViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Blends the background colour between adjacent slides while scrolling
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // Between two slides the colour is interpolated by the scroll offset: at position
                // 0 with offset 0.5 it is halfway between colors[0] and colors[1]. On the last
                // slide there is no next colour, so the last entry is used; an empty colour list
                // would fail here.
                if (position < pagerAdapter.getCount() - 1 && position < colors.size() - 1) {
                    int color = (int) argbEvaluator.evaluate(offset, colors.get(position), colors.get(position + 1));
                    introViewPager.setBackgroundColor(color);
                } else {
                    int color = colors.get(colors.size() - 1);
                    introViewPager.setBackgroundColor(color);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Slide index 2 must be a MessaggioPromozione_Crea_2, because it is cast and told
                // which layout to show each time it is selected.
                if (position == 2) {
                    Log.d("qui", "dai cazzoooooooo");
                    Log.d("modalita_immagine", modalitaimmagine + "");
                    MessaggioPromozione_Crea_2 fragment = (MessaggioPromozione_Crea_2) pagerAdapter.getItem(2);
                    if (modalitaimmagine)
                        fragment.layout_immagine();
                    else
                        fragment.layout_NOimmagine();
                }
                // Hint colours change only in image mode; in no-image mode the preview hints keep
                // whatever colour they had.
                if (position == 0 || position == 2) {
                    if (modalitaimmagine)
                        fragmentPromozione.settacolorehint_grigio();
                }
                if (position == 1) {
                    if (modalitaimmagine)
                        fragmentPromozione.settacolorehint_rosa();
                }
                currentPosition = position;
                // On the last slide skip fades away; elsewhere it comes back unless hidden on
                // purpose.
                if (position == numberOfSlides - 1) {

                    if (!isSkipForceHidden)
                        fadeViewOut(skipIntroButton);
                } else {

                    // Checking for INVISIBLE first avoids restarting the fade-in on a button that
                    // is already showing.
                    if (skipIntroButton.getVisibility() == View.INVISIBLE && !isSkipForceHidden) {
                        fadeViewIn(skipIntroButton);
                    }
                }

                // There is no earlier slide on the first page, so previous is faded out there.
                if (position == 0)
                    fadeViewOut(previousSlideImageButton);
                else {
                    if (previousSlideImageButton.getVisibility() == View.INVISIBLE) {
                        fadeViewIn(previousSlideImageButton);
                    }
                }

                // The last slide swaps next for done; any other slide restores next and removes
                // done, each unless force-hidden.
                if (position == numberOfSlides - 1) {
                    if (!isNextForceHidden)
                        fadeViewOut(nextSlideImageButton);
                    if (!isDoneForceHidden)
                        fadeViewIn(doneSlideButton);
                } else {
                    if (nextSlideImageButton.getVisibility() == View.INVISIBLE && !isNextForceHidden) {
                        fadeViewIn(nextSlideImageButton);
                    }

                    if (doneSlideButton.getVisibility() == View.VISIBLE && !isDoneForceHidden) {
                        fadeViewOut(doneSlideButton);
                    }
                }

                // Dots exist only when there is more than one slide, matching the check in
                // onCreate.
                if (numberOfSlides > 1) {

                    for (int i = 0; i < numberOfSlides; i++) {

                        dots[i].setTextColor(inactiveDocsColor);
                    }

                    dots[position].setTextColor(activeDotColor);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        skipIntroButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                AppTour_MessaggioPromozione.this.onSkipPressed();
            }

        });


        nextSlideImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // ViewPager clamps out-of-range indexes, so pressing this on the last slide does
                // not move past it.
                introViewPager.setCurrentItem(currentPosition + 1, true);
            }

        });

        previousSlideImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                introViewPager.setCurrentItem(currentPosition - 1, true);
            }
        });

        doneSlideButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                AppTour_MessaggioPromozione.this.onDonePressed();
            }
        });
    }

    /**
     * Builds one bullet per slide with the colours current at this moment, so colour setters
     * called from init() apply here, while later ones only show on the next page change. The first
     * dot starts active because the pager opens on slide 0.
     */
    private void setViewPagerDots() {
        dots = new TextView[numberOfSlides];
        int i = 0;
        while (i < numberOfSlides) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(30);
            dots[i].setTextColor(inactiveDocsColor);
            dotsLayout.addView(dots[i]);
            i++;
        }
        dots[0].setTextColor(activeDotColor);
    }

    /**
     * The view becomes INVISIBLE only when the animation ends, so during the fade it still reports
     * VISIBLE to the checks in onPageSelected.
     */
    private void fadeViewOut(final View view) {
        Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        view.startAnimation(fadeOut);
    }

    /**
     * Visibility is set at animation start so the view can be seen while it fades in.
     */
    private void fadeViewIn(final View view) {
        Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);

        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        view.startAnimation(fadeIn);
    }

//***************************************************************************

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Every menu item, including the home/up arrow, closes the activity.
        this.finish();

        return true;
    }


    ////////////////////////////////////////////////////////////////////////////////////////
    //                  interfacciamento con FragmentPromozione
    ////////////////////////////////////////////////////////////////////////////////////////
    public void settafotoPromozione(String percorso) {
        immaginePromo = percorso;
        fragmentPromozione.settaimmaginePromo(percorso);
    }

    /**
     * Shows the preview container with an image and hides the one without.
     */
    public void sifoto() {
        fragmentPromozione.sifoto();
    }

    public void nofoto() {
        fragmentPromozione.nofoto();

    }

    public void settamessaggioPromo(String testo) {
        fragmentPromozione.settatestoPromo(testo);
    }

    public void settatitoloPromo(String testo) {
        fragmentPromozione.settatestotitoloPromo(testo);
    }

    /**
     * Writes into the no-image container's text views, separate from the ones used in image mode.
     */
    public void settamessaggioPromonoimmagine(String testo) {
        fragmentPromozione.settatestoPromoNoImmagine(testo);
    }

    public void settatitoloPromonoimmagine(String testo) {
        fragmentPromozione.settatestoTitoloNoImmagine(testo);
    }

    /**
     * Formats the scadenza field with Utility.longToData, so scadenza must be set before calling.
     */
    public void settascadenza() {
        fragmentPromozione.settascadenzaPromo(Utility.longToData(this, scadenza));
    }

    /**
     * Passing null blanks the expiry text in the preview.
     */
    public void settascadenzanulla() {
        fragmentPromozione.settascadenzaPromo(null);
    }

    /**
     * Stores the palette index in colore; FragmentPromozione maps it to an actual colour.
     */
    public void settacolorsfondo(int colorino) {
        colore = colorino;
        fragmentPromozione.settasfondoPromo(colorino);
    }
}
