// Stand-in for the VerticalIntro library's activity (not served here): shows the items that init()
// adds one at a time, with a bottom bar of skip and next/done buttons; skip goes to the last item.
package com.luseen.verticalintrolibrary;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * This stub changes pages only through the skip and next buttons, redrawing one view. The library
 * shows each item as a fragment in a vertical pager that the user can also swipe.
 */
public abstract class VerticalIntro extends AppCompatActivity {

    private static final String STATE_POSITION = "verticalIntro.position";

    private final List<VerticalIntroItem> items = new ArrayList<>();
    private boolean skipEnabled = true;
    private boolean vibrateEnabled;
    private int vibrateIntensity = 20; // vibration length, ms
    private String nextText = "Next";
    private String doneText = "Done";
    private String skipText = "Skip";
    private int position;
    private LinearLayout page;
    private ImageView image;
    private TextView title;
    private TextView text;
    private LinearLayout bottomBar;
    private Button skip;
    private Button next;

    /** Adds the items and sets the options. */
    protected abstract void init();

    /** The colour RESOURCE of the last item's bottom bar, or null for the item's own colour. */
    protected abstract Integer setLastItemBottomViewColor();

    protected abstract void onDonePressed();

    /** Called before the intro moves to its last item. */
    protected abstract void onSkipPressed(View view);

    protected abstract void onFragmentChanged(int position);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(newLayout());
        init();
        if (savedInstanceState != null) position = savedInstanceState.getInt(STATE_POSITION);
        show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_POSITION, position);
    }

    protected void addIntroItem(VerticalIntroItem item) {
        items.add(item);
    }

    protected void setSkipEnabled(boolean enabled) {
        skipEnabled = enabled;
        show();
    }

    protected void setVibrateEnabled(boolean enabled) {
        vibrateEnabled = enabled;
    }

    protected void setVibrateIntensity(int intensity) {
        vibrateIntensity = intensity;
    }

    protected void setNextText(String nextText) {
        this.nextText = nextText;
        show();
    }

    protected void setDoneText(String doneText) {
        this.doneText = doneText;
        show();
    }

    protected void setSkipText(String skipText) {
        this.skipText = skipText;
        show();
    }

    private View newLayout() {
        int padding = Math.round(24 * getResources().getDisplayMetrics().density);
        page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER_HORIZONTAL);
        page.setPadding(padding, padding, padding, padding);
        image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        page.addView(image, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f));
        title = newTextView(24);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setPadding(0, padding, 0, padding / 2);
        page.addView(title);
        text = newTextView(16);
        page.addView(text);

        skip = newButton(view -> {
            onSkipPressed(view);
            if (!items.isEmpty()) moveTo(items.size() - 1);
        });
        next = newButton(view -> {
            if (position >= items.size() - 1) onDonePressed(); else moveTo(position + 1);
        });
        bottomBar = new LinearLayout(this);
        bottomBar.addView(skip);
        bottomBar.addView(new Space(this), new LinearLayout.LayoutParams(0, 0, 1f));
        bottomBar.addView(next);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(page, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f));
        root.addView(bottomBar, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        return root;
    }

    private TextView newTextView(int sizeSp) {
        TextView view = new TextView(this);
        view.setTextSize(sizeSp);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        return view;
    }

    private Button newButton(View.OnClickListener listener) {
        Button button = new Button(this, null, android.R.attr.borderlessButtonStyle);
        button.setTextColor(Color.WHITE);
        button.setOnClickListener(listener);
        return button;
    }

    private void moveTo(int newPosition) {
        if (newPosition == position) return;
        position = newPosition;
        show();
        vibrate();
        onFragmentChanged(position);
    }

    private void show() {
        if (next == null || items.isEmpty()) return;
        position = Math.max(0, Math.min(position, items.size() - 1));
        VerticalIntroItem item = items.get(position);
        boolean last = position == items.size() - 1;
        page.setBackgroundColor(color(item.getBackgroundColor()));
        image.setImageResource(item.getImage());
        title.setText(item.getTitle());
        text.setText(item.getText());
        Integer lastColor = last ? setLastItemBottomViewColor() : null;
        bottomBar.setBackgroundColor(color(lastColor != null ? lastColor : item.getBackgroundColor()));
        skip.setText(skipText);
        skip.setVisibility(skipEnabled && !last ? View.VISIBLE : View.INVISIBLE);
        next.setText(last ? doneText : nextText);
    }

    private int color(int colorRes) {
        return colorRes == 0 ? Color.TRANSPARENT : ContextCompat.getColor(this, colorRes);
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (!vibrateEnabled || vibrateIntensity <= 0 || vibrator == null) return;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(vibrateIntensity, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(vibrateIntensity);
            }
        } catch (SecurityException e) {
            // without the VIBRATE permission the page changes silently
        }
    }
}
