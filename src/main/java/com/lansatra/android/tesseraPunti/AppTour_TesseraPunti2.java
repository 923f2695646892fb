/*
 * Runs a slide wizard in a ViewPager beside a card preview, which shows either the front or the
 * back fragment inside frameTessera. Subclasses add slides in init through addSlide and handle
 * skip and done; onCreate builds the adapter before init so addSlide can notify it, then counts
 * the slides once to set up dots and buttons. Page changes blend the pager background between
 * slide colors, flip the card between slides 3 and 4, and fade the navigation buttons. The setter
 * methods write into the static tesseraGlobal and push it to the current front or back fragment,
 * so tesseraGlobal must be assigned before they run, and back-side setters need a back fragment,
 * which only flippa_tessera creates.
 */
package com.lansatra.android.tesseraPunti;

import android.animation.ArgbEvaluator;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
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

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.lansatra.android.R;
import com.lansatra.android.tipi.TesseraPunti;
import com.lansatra.android.tipi.Utility;
import com.lansatra.android.tipi.Vetrina;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Implements the click callbacks of both card fragments so either side can report taps here; both
 * callbacks are empty in this class.
 */
public abstract class AppTour_TesseraPunti2 extends AppCompatActivity implements FragmentTesseraFront.clickInterface, FragmentTesseraBack.clickInterface {
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    /**
     * Static, so it is replaced each time an activity is created; addSlide and getSlides
     * dereference it and only work after onCreate has set it.
     */
    public static PagerAdapterV13 pagerAdapter;

    /**
     * Slide list handed to the adapter; addSlide appends here and to colors together, so index i
     * of both lists refers to the same slide.
     */
    private final List<Fragment> fragments = new Vector<>();
    /**
     * One color per slide, used by onPageScrolled; slides added without a color get TRANSPARENT.
     */
    private final ArrayList<Integer> colors = new ArrayList<>();

    private ViewPager introViewPager;
    private RelativeLayout controlsRelativeLayout;
    private Button skipIntroButton;
    private ImageButton nextSlideImageButton;
    private ImageButton previousSlideImageButton;
    private Button doneSlideButton;
    private LinearLayout dotsLayout;

    /**
     * Read once in onCreate right after init, so slides added later are not counted for dots or
     * for the last-slide button logic.
     */
    private int numberOfSlides;
    private TextView[] dots;
    private int activeDotColor;
    private int inactiveDocsColor;
    /**
     * Page shown before the current selection; onPageSelected compares it to the new page before
     * overwriting it, and the next and previous buttons step from it.
     */
    private int currentPosition;

    /**
     * Set by the hide methods and cleared by the show methods, so page changes do not fade a
     * hidden button back in.
     */
    private boolean isSkipForceHidden;
    private boolean isNextForceHidden;
    private boolean isDoneForceHidden;

    private View separatorView;
    private Context context;
    /**
     * Chooses which side flippa_tessera builds: true for the front, false for the back.
     */
    public boolean SHOW_CARD_FRONT = true;
    /**
     * The two colors are kept here so that setting one with settacoloretessera or
     * settacoloretesserasfondo keeps the other; colore_retro is 0 until it is first set.
     */
    private int colore_retro;
    private int colore_avanti = Color.WHITE;

    /**
     * When 0, flippa_tessera creates the back fragment with a true flag, otherwise with false.
     */
    public int stato_sfondo=0;
    /**
     * Read when page 5 is selected: false shows the activity view on that slide, true hides it.
     */
    public boolean stato_switch_logo=false;


    // pannello del fronte e del retro
    private FragmentTesseraFront tesseraFragmentFront;
    private FragmentTesseraBack tesseraFragmentBack;

    public static Vetrina vetrinaGlobal;
    /**
     * Shared card being edited; every setter below reads or writes it without a null check.
     */
    public static TesseraPunti tesseraGlobal;


    protected static final int CAMERA_REQUEST = 0;
    protected static final int GALLERY_PICTURE = 1;

    /**
     * Called from onCreate after the adapter is attached and before the slides are counted, so
     * slides must be added here to get dots and buttons.
     */
    abstract public void init(Bundle savedInstanceState);

    abstract public void onSkipPressed();

    abstract public void onDonePressed();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Make call for the method with no title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        context = this;

        // Must come after requestWindowFeature, because window features have to be requested
        // before content is added to the window.
        setContentView(R.layout.activity_crea_tessera3);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The up arrow shown here is handled by onOptionsItemSelected, which finishes the
        // activity.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);


        }

        FragmentManager FM = getFragmentManager();
        FragmentTransaction FT = FM.beginTransaction();

        tesseraFragmentFront = FragmentTesseraFront.newInstance(this, null);
        // The front of the card is shown first, which matches SHOW_CARD_FRONT = true below; it
        // replaces a side the system restored from saved state.
        FT.replace(R.id.frameTessera, tesseraFragmentFront, FragmentTesseraFront.FRAGMENT_TAG);
        FT.commit();
        SHOW_CARD_FRONT = true;

        introViewPager = (ViewPager) findViewById(R.id.introViewPager);
        controlsRelativeLayout = (RelativeLayout) findViewById(R.id.controlsRelativeLayout);
        skipIntroButton = (Button) findViewById(R.id.skipIntroButton);
        nextSlideImageButton = (ImageButton) findViewById(R.id.nextSlideImageButton);
        previousSlideImageButton = (ImageButton) findViewById(R.id.previousSlideImageButton);
        doneSlideButton = (Button) findViewById(R.id.doneSlideButton);
        separatorView = findViewById(R.id.separatorView);
        dotsLayout = (LinearLayout) findViewById(R.id.viewPagerCountDots);

        activeDotColor = ContextCompat.getColor(context, R.color.accentLight);
        inactiveDocsColor = Color.WHITE;

        // Created before init because addSlide calls notifyDataSetChanged on it.
        pagerAdapter = new PagerAdapterV13(getFragmentManager(), fragments);

        introViewPager.setAdapter(pagerAdapter);

        init(savedInstanceState);

        // For example, if init adds seven slides this is 7, seven dots are built and index 6
        // counts as the last slide.
        numberOfSlides = fragments.size();

        // With one slide or none, no dots array is built, and onPageSelected skips its dot loop
        // under the same check; the single slide shows Done straight away.
        if (numberOfSlides > 1) {
            setViewPagerDots();

            if (!isSkipForceHidden) {
                skipIntroButton.setVisibility(View.VISIBLE);
            }

        } else {
            skipIntroButton.setVisibility(View.INVISIBLE);
            nextSlideImageButton.setVisibility(View.INVISIBLE);
            if (!isDoneForceHidden) {
                doneSlideButton.setVisibility(View.VISIBLE);
            }
        }
        setListeners();
    }

    /**
     * Adds a slide with a transparent background for the color blend.
     */
    public void addSlide(Fragment fragment) {
        fragments.add(fragment);
        addBackgroundColor(Color.TRANSPARENT);
        pagerAdapter.notifyDataSetChanged();
    }

    public void addSlide(Fragment fragment, int backgroundColor) {
        fragments.add(fragment);
        addBackgroundColor(backgroundColor);
        pagerAdapter.notifyDataSetChanged();
    }

    public int getCurrentSlide() {
        return introViewPager.getCurrentItem();
    }

    public void setCurrentSlide(int itemNumber) {
        introViewPager.setCurrentItem(itemNumber, true);
    }

    public void setSkipText(String skippingText) {
        skipIntroButton.setText(skippingText);
    }

    public void setDoneText(String doneText) {
        doneSlideButton.setText(doneText);
    }

    public void setSkipButtonTextColor(int color) {
        skipIntroButton.setTextColor(color);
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

    public void setDoneButtonTextColor(int color) {
        doneSlideButton.setTextColor(color);
    }

    public void setSeparatorColor(@ColorInt int separatorColor) {
        separatorView.setBackgroundColor(separatorColor);
    }

    /**
     * Affects only dots colored after the call; since setViewPagerDots runs after init, setting it
     * inside init colors every dot.
     */
    public void setActiveDotColor(@ColorInt int activeDotColor) {
        this.activeDotColor = activeDotColor;
    }

    public void setInactiveDocsColor(int inactiveDocsColor) {
        this.inactiveDocsColor = inactiveDocsColor;
    }

    /**
     * Shows the button at once and clears the flag so later page changes may fade it again.
     */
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
     * Protected so subclasses can add colors directly; onPageScrolled reads this list by slide
     * index.
     */
    protected void addBackgroundColor(@ColorInt int color) {
        colors.add(color);
    }

    public List<Fragment> getSlides() {
        return pagerAdapter.getFragments();
    }

    private void setListeners() {
        introViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Blends the colors of the current and next slide by the scroll fraction; for
                // example, at position 1 with offset 0.25 the background is a quarter of the way
                // from colors[1] to colors[2]. On the last page, or when colors has no next entry,
                // the last color is used.
                if (position < pagerAdapter.getCount() - 1 && position < colors.size() - 1) {
                    int colorUpdate = (Integer) argbEvaluator.evaluate(positionOffset, colors.get(position), colors.get(position + 1));
                    introViewPager.setBackgroundColor(colorUpdate);
                } else {
                    int last_color = colors.get(colors.size() - 1);
                    introViewPager.setBackgroundColor(last_color);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // currentPosition still holds the previous page here: moving from 4 back to 3
                // shows the front and moving from 3 to 4 shows the back, while other moves leave
                // the card side unchanged.
                if (currentPosition == 4 && position == 3) {
                    SHOW_CARD_FRONT = true;
                    flippa_tessera();
                }
                if (currentPosition == 3 && position == 4) {
                    SHOW_CARD_FRONT = false;
                    flippa_tessera();
                }

                currentPosition = position;

                // The goal hint on the front is grey on pages 0 and 2 and pink on page 1; other
                // pages leave it as it was.
                if ((position == 0) || (position == 2))
                {
                    settacolorehintobiettivo_grigio();
                }
                if (position == 1)
                {
                    settacolorehintobiettivo_rosa();
                }
                if (position == 5) {
                    // Requires the slide at index 5 to be a TesseraPunti_Crea_7, or the cast
                    // throws ClassCastException.
                    TesseraPunti_Crea_7 frammento= (TesseraPunti_Crea_7) pagerAdapter.getItem(5);
                    if (!stato_switch_logo)
                        frammento.visualizzaViewattivita();
                    else
                        frammento.nascondiViewattivita();
                }



                // On the last slide Skip fades out unless it was already hidden by hideSkip; on
                // any other slide it fades back in if it is invisible.
                if (position == numberOfSlides - 1) {
                    if (!isSkipForceHidden) {
                        fadeViewOut(skipIntroButton);
                    }
                }

                else {
                    if ((skipIntroButton.getVisibility() == View.INVISIBLE) && (!isSkipForceHidden)) {
                        fadeViewIn(skipIntroButton);
                    }
                }

                // Previous has no force-hidden flag, so it always fades out on the first page and
                // fades in elsewhere.
                if (position == 0) {
                    fadeViewOut(previousSlideImageButton);
                } else {
                    if (previousSlideImageButton.getVisibility() == View.INVISIBLE) {
                        fadeViewIn(previousSlideImageButton);
                    }
                }

                // On the last slide Next gives way to Done; leaving the last slide reverses this,
                // each step honoring its force-hidden flag.
                if (position == numberOfSlides - 1) {
                    if (!isNextForceHidden) {
                        fadeViewOut(nextSlideImageButton);
                    }

                    if (!isDoneForceHidden) {
                        fadeViewIn(doneSlideButton);
                    }
                } else {
                    if ((nextSlideImageButton.getVisibility() == View.INVISIBLE) && (!isNextForceHidden)) {
                        fadeViewIn(nextSlideImageButton);
                    }

                    // Checks VISIBLE because fadeViewOut only sets INVISIBLE when its animation
                    // ends.
                    if ((doneSlideButton.getVisibility() == View.VISIBLE) && (!isDoneForceHidden)) {
                        fadeViewOut(doneSlideButton);
                    }
                }

                // Resets every dot, then highlights the selected one; dots exists only when there
                // is more than one slide.
                if (numberOfSlides > 1) {
                    for (int i = 0; i < numberOfSlides; i++) {
                        dots[i].setTextColor(inactiveDocsColor);
                    }
                    dots[position].setTextColor(activeDotColor);
                }
            }
        });

        skipIntroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSkipPressed();
            }
        });

        nextSlideImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager clamps the index to the valid range, so pressing Next on the last page
                // stays there.
                introViewPager.setCurrentItem(currentPosition + 1, true);
            }
        });


        previousSlideImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                introViewPager.setCurrentItem(currentPosition - 1, true);
            }
        });


        doneSlideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDonePressed();
            }
        });
    }

    private void setViewPagerDots() {
        // One dot per counted slide; the first is highlighted because the pager starts at page 0.
        dots = new TextView[numberOfSlides];

        for (int i = 0; i < numberOfSlides; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            // The plain setTextSize overload takes scaled pixels, so this is 30sp.
            dots[i].setTextSize(30);
            dots[i].setTextColor(inactiveDocsColor);
            dotsLayout.addView(dots[i]);
        }

        dots[0].setTextColor(activeDotColor);
    }

    /**
     * The view keeps its visibility while the animation runs and becomes INVISIBLE only at the
     * end, which the visibility checks in onPageSelected rely on.
     */
    private void fadeViewOut(final View view) {
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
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

        view.startAnimation(animation);
    }

    /**
     * Makes the view VISIBLE as soon as the animation starts, so it can be seen while it fades in.
     */
    private void fadeViewIn(final View view) {
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
        animation.setAnimationListener(new Animation.AnimationListener() {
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

        view.startAnimation(animation);
    }

    /**
     * Finishes for any menu item, including the up arrow, without checking the item id.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }


    /**
     * Stores the point total in the shared card and then refreshes the front with it.
     */
    public void settapuntitessera(int settapunti) {
        tesseraGlobal.max_punti = settapunti;
        tesseraFragmentFront.settapuntitessera(tesseraGlobal);
    }

    public void settafototessera_nulla() {
        tesseraGlobal.foto = null;
        tesseraFragmentFront.inizializza(tesseraGlobal);
    }

    /**
     * Stores the photo name and reinitializes the front from the whole card.
     */
    public void settafototessera(String nomefile) {
        tesseraGlobal.foto = nomefile;
        tesseraFragmentFront.inizializza(tesseraGlobal);
    }

    /**
     * Switches the back to image-logo mode before setting the image; needs tesseraFragmentBack to
     * exist.
     */
    public void settafotologo(String nomefile) {
        visualizzalogoimmagine();
        tesseraFragmentBack.set_immagine_logo(nomefile);
        tesseraGlobal.logo = nomefile;
    }

    /**
     * Clears the logo on the back and in the shared card.
     */
    public void settafotologo_nulla() {
        tesseraFragmentBack.unset_immagine_logo();
        tesseraGlobal.logo = null;
    }

    public void visualizzalogotestuale() {
        tesseraFragmentBack.visualizzalogotestuale();
    }

    public void visualizzalogoimmagine() {
        tesseraFragmentBack.visualizzalogoimmagine();
    }


    public void settatitolotessera(String titolo_tessera) {
        tesseraGlobal.titolo = titolo_tessera;
        tesseraFragmentFront.settatitolotessera(tesseraGlobal);
    }

    public void settadescrizionetessera(String descrizione) {
        tesseraGlobal.obiettivo = descrizione;
        tesseraFragmentFront.settadescrizionetessera(tesseraGlobal);
    }

    public void settacolorehintobiettivo_rosa() {
        tesseraFragmentFront.settacolorehintobiettivo_rosa();
    }

    public void settacolorehintobiettivo_grigio() {
        tesseraFragmentFront.settacolorehintobiettivo_grigio();
    }


    /**
     * A null text is ignored and leaves the back's logo text as it was.
     */
    public void settalogotestuale(String descrizione) {
        if (descrizione != null)
            tesseraFragmentBack.settatestologo(descrizione);
    }

    public void settascadenza() {
        // Converts the stored data_scadenza through Utility.longToData, so that field must be set
        // before calling.
        tesseraFragmentBack.settadatascadenza(Utility.longToData(this, tesseraGlobal.data_scadenza));
    }

    public void settascadenzanulla() {
        tesseraFragmentBack.settadatascadenza(null);
    }

    public void settaindirizzo(String indirizzo) {
        tesseraFragmentBack.settaindirizzo(indirizzo);
    }

    public void settatelefono(String telefono) {
        tesseraFragmentBack.settatelefono(telefono);
    }

    public void settaattivita(String attivita) {
        tesseraFragmentBack.settaattivita(attivita);
    }

    /**
     * Sets the back color and keeps the remembered front color; for example,
     * settacoloretesserasfondo with red and then this with blue leaves colore1 red and colore2
     * blue.
     */
    public void settacoloretessera(int colore) {
        this.colore_retro = colore;
        tesseraGlobal.colore2 = colore;
        tesseraGlobal.colore1 = colore_avanti;
        tesseraFragmentFront.settacoloretessera(tesseraGlobal);
        tesseraFragmentFront.inizializza(tesseraGlobal);
    }

    public void settacoloretesserasfondo(int colore) {
        this.colore_avanti = colore;
        tesseraGlobal.colore1 = colore;
        tesseraGlobal.colore2 = colore_retro;
        tesseraFragmentFront.settacoloretessera(tesseraGlobal);
        tesseraFragmentFront.inizializza(tesseraGlobal);
    }

    /**
     * Builds a new fragment for the chosen side on each flip, so any state not kept in
     * tesseraGlobal is rebuilt from it.
     */
    public void flippa_tessera() {
        FragmentManager FM = getFragmentManager();
        FragmentTransaction FT = FM.beginTransaction();

        // The first pair animates the entering and leaving side; the second pair applies when the
        // back stack pops.
        FT.setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out,
                R.animator.card_flip_left_in, R.animator.card_flip_left_out);
        if (SHOW_CARD_FRONT) {
            tesseraFragmentFront = FragmentTesseraFront.newInstance(this, null);
            FT.replace(R.id.frameTessera, tesseraFragmentFront);
            FT.commit();
            // Runs the commit now so the new front is in place before the three calls below push
            // tesseraGlobal into it; the back receives tesseraGlobal through newInstance instead.
            FM.executePendingTransactions();
            tesseraFragmentFront.settacoloretessera(tesseraGlobal);
            tesseraFragmentFront.inizializza(tesseraGlobal);
            tesseraFragmentFront.settadescrizionetessera(tesseraGlobal);

        } else {
            // The third argument comes only from stato_sfondo: true when it is 0, false for any
            // other value.
            if (stato_sfondo==0)
                tesseraFragmentBack = FragmentTesseraBack.newInstance(this, tesseraGlobal,true);
            else
                tesseraFragmentBack = FragmentTesseraBack.newInstance(this, tesseraGlobal,false);

            FT.replace(R.id.frameTessera, tesseraFragmentBack);
            FT.commit();
            FM.executePendingTransactions();
        }


    }

    /**
     * Taps on either card side do nothing here.
     */
    @Override
    public void cliccaTessera() {

    }

    @Override
    public void cliccaBackTessera() {

    }
}
