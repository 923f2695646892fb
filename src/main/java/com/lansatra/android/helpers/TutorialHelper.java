/*
 * Shows a guided tour over the activity: avvia puts a veil with one text box on top of the
 * window's decor view and shows step 0. Each step pairs a view id with a string id. Each tap on
 * the veil calls avanti, which either shows the next step through mostra or, after the last,
 * removes the veil and calls the activity's onTutorialCompleted. The step state and views are
 * created by avvia, so avanti and mostra assume it has run.
 */
package com.lansatra.android.helpers;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lansatra.android.R;

/**
 * Tour guidato della schermata del negozio: un velo scuro copre l'activity e, a ogni tocco, un
 * riquadro spiega la parte che sta subito sopra (o sotto). Dopo l'ultimo passo il velo sparisce
 * e l'activity riceve onTutorialCompleted().
 */
public class TutorialHelper {

    public interface TutorialCallbacks {
        void onTutorialCompleted();
    }

    private final Activity activity;
    private final TutorialCallbacks callbacks;
    private int[][] passi;
    private int passo;
    private FrameLayout velo;
    private TextView riquadro;

    /** The activity must implement TutorialCallbacks. */
    public TutorialHelper(Activity activity) {
        this.activity = activity;
        // The cast throws ClassCastException at construction if the activity does not implement
        // TutorialCallbacks.
        this.callbacks = (TutorialCallbacks) activity;
    }

    public void tutorialTessera() {
        avvia(new int[][]{{R.id.frametessera, R.string.tutorial_tessera}, {R.id.es_icons, R.string.tutorial_timbri},
                {R.id.share, R.string.tutorial_condividi}, {R.id.layoutClienti, R.string.tutorial_clienti}});
    }

    /**
     * Same steps as tutorialTessera without the last one on layoutClienti.
     */
    public void tutorialCollaboratore() {
        avvia(new int[][]{{R.id.frametessera, R.string.tutorial_tessera}, {R.id.es_icons, R.string.tutorial_timbri},
                {R.id.share, R.string.tutorial_condividi}});
    }

    private void avvia(int[][] passi) {
        this.passi = passi;
        passo = 0;
        velo = new FrameLayout(activity);
        velo.setBackgroundColor(0xB0000000);
        // The veil covers the whole window and gets the taps, so the screen under it can't be used
        // until the tour ends.
        velo.setOnClickListener(v -> avanti());
        riquadro = new TextView(activity);
        riquadro.setBackgroundColor(Color.WHITE);
        riquadro.setTextColor(Color.BLACK);
        riquadro.setTextSize(16);
        int margine = activity.getResources().getDimensionPixelSize(R.dimen.margine);
        riquadro.setPadding(margine, margine, margine, margine);
        velo.addView(riquadro, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((ViewGroup) activity.getWindow().getDecorView()).addView(velo,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mostra();
    }

    private void avanti() {
        passo++;
        if (passo < passi.length) {
            mostra();
        } else {
            ((ViewGroup) velo.getParent()).removeView(velo);
            // The veil is removed before the callback, so the activity gets control back with the
            // screen uncovered.
            callbacks.onTutorialCompleted();
        }
    }

    /** Il riquadro va sotto la parte spiegata, o sopra se sotto non c'è posto. */
    private void mostra() {
        boolean ultimo = passo == passi.length - 1;
        riquadro.setText(activity.getString(passi[passo][1]) + "\n\n"
                + activity.getString(ultimo ? R.string.come_fuziona_done : R.string.come_fuziona_next));
        View parte = activity.findViewById(passi[passo][0]);
        float y = 0;
        if (parte != null && parte.isShown()) {
            int[] pos = new int[2];
            parte.getLocationInWindow(pos);
            y = pos[1] + parte.getHeight();
            // With a root 1800 px high the limit is 1200: a view at 1300 with height 100 gives y
            // 1400, so the box goes above, at 1300 minus the box height, never below 0. A missing
            // or hidden view leaves the box at y 0.
            if (y > velo.getRootView().getHeight() * 2 / 3) {
                y = Math.max(0, pos[1] - riquadro.getHeight());
            }
        }
        riquadro.setY(y);
    }
}
