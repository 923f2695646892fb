/*
 * Registers the app's two notification channels, one for cards and score notices and one for
 * promotions, both at high importance, and exposes their IDs for code that builds notifications. A
 * single lazily created instance keeps the first Context passed to getInstance and uses it for
 * string resources and the system notification service. On Android 8 and later,
 * createNotificationChannels must run before anything is posted on these IDs, since notices on an
 * unregistered channel are not shown. On older versions it does nothing, because channels do not
 * exist there.
 */
package com.lansatra.android.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.lansatra.android.R;

public class Notifications {

    /**
     * FirebaseDBListener posts promo notices (mode 2) on PROMO and every other mode on CARDS.
     */
    public static final String CARDS_CHANNEL_ID = "CARDS";
    public static final String PROMO_CHANNEL_ID = "PROMO";

    private static Notifications mInstance;
    private Context applicationContext;

    private Notifications(Context context) {
        this.applicationContext = context;
    }

    public static Notifications getInstance(Context context) {
        // Later calls return the first instance and ignore their context argument.
        if(mInstance == null) {
            mInstance = new Notifications(context);
        }
        return mInstance;
    }

    public void createNotificationChannels() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channelCARDS = createCardChannel();
            NotificationChannel channelPROMO = createPromoChannel();

            // creo un canale con opzione alta!
            NotificationManager mNotificationManager =
                    (NotificationManager) applicationContext.getSystemService(
                            Context.NOTIFICATION_SERVICE);

            mNotificationManager.createNotificationChannel(channelCARDS);
            mNotificationManager.createNotificationChannel(channelPROMO);
        }
    }

    private NotificationChannel createCardChannel() {
        String name = applicationContext.getString(R.string.channel_cards);
        String description = applicationContext.getString(R.string.channel_cards_descriptions);
        int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level

        // Name and description come from string resources and follow the device language, while
        // the ID stays fixed so later posts still match it.
        NotificationChannel cardsChannel = new NotificationChannel(CARDS_CHANNEL_ID, name, importance);
        cardsChannel.setDescription(description);
        return cardsChannel;
    }

    private NotificationChannel createPromoChannel() {
        String name = applicationContext.getString(R.string.channel_promo);
        String description = applicationContext.getString(R.string.channel_promo_descriptions);
        int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level

        NotificationChannel promoChannel  = new NotificationChannel(PROMO_CHANNEL_ID, name, importance);
        promoChannel.setDescription(description);
        return promoChannel;
    }

}
