/*
 * Builds a five-page vertical intro whose pages appear in the order they are added. Each page has
 * its own background color, image, title and text taken from resources. init also sets up skip,
 * vibration and the button labels. The Done button closes the activity, while the skip and
 * page-change callbacks do nothing here.
 */
package com.lansatra.android;

import android.view.View;

import com.luseen.verticalintrolibrary.VerticalIntro;
import com.luseen.verticalintrolibrary.VerticalIntroItem;

public class ShowCaseVerticale extends VerticalIntro {
    @Override
    protected void init() {
        // One builder variable is reused; each built item is added before the variable is
        // reassigned, so every page is kept.
        VerticalIntroItem verticalIntroItem = new VerticalIntroItem.Builder()
                .backgroundColor(R.color.primary)
                .image(R.drawable.demo_tessera2_2)
                .title(getString(R.string.come_fuziona_1))
                .text(getString(R.string.come_fuziona_1b))
                .build();

        addIntroItem(verticalIntroItem);

        verticalIntroItem = new VerticalIntroItem.Builder()
                .backgroundColor(R.color.giallo)
                .image(R.drawable.demo_tessera1)
                .title(getString(R.string.come_fuziona_2))
                .text(getString(R.string.come_fuziona_2b))
                .build();

        addIntroItem(verticalIntroItem);

        verticalIntroItem = new VerticalIntroItem.Builder()
                .backgroundColor(R.color.verde)
                .image(R.drawable.demo_tessera3)
                .title(getString(R.string.come_fuziona_3))
                .text(getString(R.string.come_fuziona_3b))
                .build();

        addIntroItem(verticalIntroItem);

        verticalIntroItem = new VerticalIntroItem.Builder()
                .backgroundColor(R.color.viola)
                .image(R.drawable.demo_tessera4)
                .title(getString(R.string.come_fuziona_4))
                .text(getString(R.string.come_fuziona_4b))
                .build();

        addIntroItem(verticalIntroItem);

        verticalIntroItem = new VerticalIntroItem.Builder()
                .backgroundColor(R.color.primaryDark)
                .image(R.drawable.demo_tessera5)
                .title(getString(R.string.come_fuziona_5))
                .text(getString(R.string.come_fuziona_5b))
                .build();

        addIntroItem(verticalIntroItem);

        // The skip control is enabled, but onSkipPressed below is empty, so pressing it runs no
        // code from this class.
        setSkipEnabled(true);

        setVibrateEnabled(true);

        setNextText(getString(R.string.come_fuziona_next));

        setDoneText(getString(R.string.come_fuziona_done));

        setSkipText(getString(R.string.come_fuziona_skip));

        // Vibration is turned on above, and 20 is the intensity handed to the library as given.
        setVibrateIntensity(20);
    }


    /**
     * @return the color of the view displayed below the last intro item.
     */
    @Override
    protected Integer setLastItemBottomViewColor() {
        // Returns a color resource id, not a resolved color value.
        return R.color.accentLight;
    }

    /**
     * Callback function for Done button
     */
    @Override
    protected void onDonePressed() {
        // Closes the intro activity and returns to whatever started it.
        finish();
    }

    /**
     * Call-back function for skip button
     */
    @Override
    protected void onSkipPressed(View v) {

    }

    @Override
    protected void onFragmentChanged(int position) {

    }
}
