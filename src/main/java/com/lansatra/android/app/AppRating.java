/*
 * Decides when to ask the user to rate the app and shows that prompt. app_launched counts launches
 * through SettingsManager and, unless the user has opted out, calls showRateDialog once both the
 * launch threshold and the day threshold are met. The dialog is built in code and offers three
 * buttons: decline for good, postpone by re-recording the first-launch date, or open the store
 * listing and stop asking.
 */
package com.lansatra.android.app;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lansatra.android.R;
import com.lansatra.android.helpers.SettingsManager;

public class AppRating {
    private static final int DAYS_UNTIL_PROMPT = 30;
    private static final int LAUNCHES_UNTIL_PROMPT = 30;

    /**
     * The count is read before the increment is stored, so the threshold test uses the previous
     * value. The first call sees 0, so the prompt can appear only from the 31st call on. The count
     * still grows after the user has opted out.
     */
    public static void app_launched(Context mContext) {
        long launch_count = SettingsManager.getLaunchCount();
        SettingsManager.setLaunchCount(launch_count + 1);
        if (SettingsManager.getDontShowAgain()) {
            return;
        }
        long date_firstLaunch = SettingsManager.getDateFirstLaunch();
        // Zero means no first-launch date has been stored yet; the local variable keeps 0 for the
        // rest of this call.
        if (date_firstLaunch == 0) {
            SettingsManager.setDateFirstLaunch();
        }

        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // The 1000L makes the last multiplication a long one. 30*24*60*60 is 2,592,000 as an
            // int, and times 1000L it gives 2,592,000,000 ms, which is above Integer.MAX_VALUE and
            // would overflow in int arithmetic.
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000L)) {
                showRateDialog(mContext);
            }
        }
    }

    /**
     * The views are built in code. Padding and margin values are raw pixels, while setTextSize(15)
     * is in scaled pixels.
     */
    public static void showRateDialog(final Context mContext) {

        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle(mContext.getString(R.string.vota, mContext.getString(R.string.app_name)));

        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(16, 16, 16, 16);

        TextView tv = new TextView(mContext);
        tv.setText(mContext.getString(R.string.vota_app));
        tv.setPadding(8, 0, 8, 0);
        tv.setTextSize(15);
        // The same LayoutParams instance is attached to the text and to all three buttons, so a
        // change to it affects all four views.
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(16, 16, 16, 16);
        tv.setLayoutParams(lp);

        ll.addView(tv);

        Button btnNoGrazie = new Button(mContext);
        btnNoGrazie.setLayoutParams(lp);
        btnNoGrazie.setText(mContext.getString(R.string.no_grazie));
        btnNoGrazie.setOnClickListener((View v) -> {
            SettingsManager.setDontShowAgain();

            dialog.dismiss();
        });
        ll.addView(btnNoGrazie);

        Button btnPiuTardi = new Button(mContext);
        btnPiuTardi.setLayoutParams(lp);
        btnPiuTardi.setText(mContext.getString(R.string.piu_tardi));
        btnPiuTardi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This calls the same setter app_launched uses when no date is stored, and the
                // 30-day test is measured from that stored value. The launch count is left as is,
                // so the day test alone decides when the dialog returns.
                SettingsManager.setDateFirstLaunch();
                dialog.dismiss();
            }
        });
        ll.addView(btnPiuTardi);

        Button btnVota = new Button(mContext);
        btnVota.setLayoutParams(lp);
        btnVota.setText(mContext.getString(R.string.vota, mContext.getString(R.string.app_name)));
        btnVota.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no app handles the market URI, startActivity throws
                // ActivityNotFoundException, which is caught below; the opt-out is stored either
                // way.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lansatra.android"));
                try {
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No store app on the device: there is nothing to open.
                }

                SettingsManager.setDontShowAgain();
                dialog.dismiss();
            }
        });
        ll.addView(btnVota);

        // setBackground needs API 16, so on older devices the views keep their default backgrounds
        // and text colors.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
            ll.setBackground(ContextCompat.getDrawable(mContext,R.drawable.dialog_background));
            btnVota.setBackground(ContextCompat.getDrawable(mContext,R.drawable.dialog_button_background));
            btnPiuTardi.setBackground(ContextCompat.getDrawable(mContext,R.drawable.dialog_background));
            btnNoGrazie.setBackground(ContextCompat.getDrawable(mContext,R.drawable.dialog_background));

            btnVota.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            btnPiuTardi.setTextColor(ContextCompat.getColor(mContext, R.color.accentLight));
            btnNoGrazie.setTextColor(ContextCompat.getColor(mContext, R.color.accentLight));
        }


        dialog.setContentView(ll);
        // Any exception from getWindow() or show() is discarded, so a failure here never reaches
        // the caller of app_launched.
        try {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
        }
        catch (Exception e){

        }
    }
}
