/*
 * Exercises the background worker that takes the signed-in user's pending notices from the
 * database, posts each one as a system notification and deletes it. run builds WorkerParameters by
 * hand, calls startWork and waits on the returned future. Its executor starts a fresh thread for
 * each task. notice seeds a notice for cli1 whose text embeds its mode. The tests then check the
 * channel, notification id, tap target and broadcasts, and that the notices node ends up empty.
 */
package com.lansatra.android.services;

import static com.lansatra.android.TestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.viewpager.widget.ViewPager;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.lansatra.android.R;
import com.lansatra.android.TestSupport;
import com.lansatra.android.cliente.ActivityCliente;
import com.lansatra.android.negozio.ActivityNegozio;
import com.lansatra.android.tipi.Notifica;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The periodic notifications worker and its channels (J34). */
@RunWith(RobolectricTestRunner.class)
public class NotificationsWorkerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of this manager records posted notifications by id, and the tests look them up by
     * mode.
     */
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Runs the worker as WorkManager does: startWork on the main thread, doWork on a background one. */
    private ListenableWorker.Result run() throws Exception {
        // The lambda is the background executor, starting a new thread per task so doWork runs off
        // the calling thread; the trailing nulls are left unset because the worker is started
        // directly rather than by WorkManager.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, r -> new Thread(r).start(), null, null, null, null);
        ListenableFuture<ListenableWorker.Result> result = new FirebaseDBListener(app, params).startWork();
        // Polls until the future completes, so result.get cannot block.
        TestSupport.waitFor(result::isDone);
        return result.get();
    }

    private static void notice(String key, int mode, String foto) {
        // The text is "testo " plus the mode, which lets a test match a posted notification back
        // to its notice.
        TestSupport.write(Map.of("utenti/cli1/notifiche/" + key, new Notifica("shop1", "Bar Sole", "Bar Sole", "testo " + mode, foto, mode).toMap()));
    }

    @Test
    public void theAppSchedulesTheWorkerAndMakesTheChannels() throws Exception {
        // Application start-up alone has to have enqueued the unique work and created both
        // channels, since nothing in this test does.
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("DBlistener").get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        assertTrue(work.get(0).getTags().contains(FirebaseDBListener.class.getName()));
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("CARDS").getImportance());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("PROMO").getImportance());

        // No user is signed in here, and the worker answers retry rather than success.
        assertEquals(ListenableWorker.Result.retry(), run());
    }

    @Test
    public void eachModeIsShownWithItsTargetThenDeleted() throws Exception {
        TestSupport.signIn("cli1");
        for (int mode = 1; mode <= 7; mode++) notice("n" + mode, mode, null);
        assertEquals(ListenableWorker.Result.success(), run());
        // Shown notices are deleted from the database; polling waits for the whole node to
        // disappear.
        TestSupport.waitFor(() -> read("utenti/cli1/notifiche").getValue() == null);

        for (int mode = 1; mode <= 7; mode++) {
            // Each mode is posted under a notification id equal to the mode, so seven distinct
            // notifications are expected.
            Notification n = shadowOf(manager).getNotification(mode);
            assertEquals("testo " + mode, n.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(mode == 2 ? "PROMO" : "CARDS", n.getChannelId());
            Intent target = shadowOf(n.contentIntent).getSavedIntent();
            // Modes 3 and 7 open the shop home and all others the customer home; customer intents
            // carry promo 1 for mode 2 and 0 otherwise, and -1 would mean the extra is missing.
            assertEquals((mode == 3 || mode == 7 ? ActivityNegozio.class : ActivityCliente.class).getName(), target.getComponent().getClassName());
            if (mode != 3 && mode != 7) assertEquals(mode == 2 ? 1 : 0, target.getIntExtra("promo", -1));
        }
    }

    @Test
    public void eachNoticeIsPostedOnceAndNoListenerOutlivesTheRun() throws Exception {
        TestSupport.signIn("cli1");
        // Three mode-1 notices share notification id 1, so each one replaces the previous in the
        // tray, yet each still triggers its own broadcast.
        for (int k = 1; k <= 3; k++) notice("n" + k, 1, null);
        assertEquals(ListenableWorker.Result.success(), run());
        TestSupport.waitFor(() -> read("utenti/cli1/notifiche").getValue() == null);
        TestSupport.idle();
        // mode 1 broadcasts SCORE once for each notice that it posts
        assertEquals(3, shadowOf(app).getBroadcastIntents().stream().filter(i -> FirebaseDBListener.SCORE.equals(i.getAction())).count());
        // the one notice shown of the mode opens the last one's data
        assertEquals("n3", shadowOf(shadowOf(manager).getNotification(1).contentIntent).getSavedIntent().getStringExtra("id"));

        // Written after the run has finished; it is still there after idling, which shows that no
        // listener from the run still takes notices.
        notice("n4", 1, null);
        TestSupport.idle();
        assertNotNull(read("utenti/cli1/notifiche/n4").getValue());
    }

    @Test
    public void aPromotionWithAPictureIsShownOnThePromoChannel() throws Exception {
        // A 40 by 20 PNG in the cache directory is the picture uploaded to storage.
        File picture = new File(app.getCacheDir(), "promo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StorageReference stored = FirebaseStorage.getInstance().getReferenceFromUrl("gs://lansatra-project.appspot.com").child("promo/p1.png");
        stored.putFile(Uri.fromFile(picture));
        TestSupport.signIn("cli1");
        // The notice's foto is the download URL of the uploaded picture, which the worker fetches
        // before posting.
        notice("n1", 2, stored.getDownloadUrl().getResult().toString());
        notice("n2", 1, null); // shown while the picture downloads

        assertEquals(ListenableWorker.Result.success(), run());
        // The promo notification appears only after the download, so the test polls for it instead
        // of checking as soon as run returns.
        TestSupport.waitFor(() -> shadowOf(manager).getNotification(2) != null);
        Notification n = shadowOf(manager).getNotification(2);
        assertEquals("PROMO", n.getChannelId());
        // EXTRA_PICTURE is present only when a big-picture style was applied, showing that the
        // downloaded image was attached.
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        assertNull(read("utenti/cli1/notifiche").getValue());
        // the tap opens the customer's promotions tab
        ActivityCliente home = TestSupport.start(ActivityCliente.class, shadowOf(n.contentIntent).getSavedIntent());
        // The intent's promo extra of 1 leaves the customer home on page 1 of its pager.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
    }
}
