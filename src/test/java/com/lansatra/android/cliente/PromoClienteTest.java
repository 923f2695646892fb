/*
 * Robolectric tests of the customer's promotions tab. Received promotions are written under the
 * customer's promo node, ActivityCliente is started and the promo tab is clicked, then rows of
 * recycler_promo are inspected. One test opens a promotion and hides it, and one scrolls a photo
 * row onto a promotion without a photo before the photo loads and checks the placeholder stays.
 * The last opens the picture full screen and feeds TouchImageView synthetic touches to check zoom
 * and pan, and the fields me, home and time carry state from the helpers to later steps.
 */
package com.lansatra.android.cliente;

import static com.lansatra.android.TestSupport.idle;
import static com.lansatra.android.TestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.FirebaseStorage;
import com.lansatra.android.R;
import com.lansatra.android.RoundedTransformation;
import com.lansatra.android.TestSupport;
import com.lansatra.android.TouchImageView;
import com.lansatra.android.VisualizzaImmaginiFullscreen3;
import com.lansatra.android.tipi.Promo;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PromoClienteTest {

    /**
     * The customer id from signIn, set by promotionsTab and used to build database paths.
     */
    private String me;
    private ActivityCliente home;
    /**
     * Event time for touch, advanced 20 ms per event so the gesture sees rising timestamps.
     */
    private long time;

    /** The customer has received these promotions (as the shop's wizard sends them) and opens the promotions tab. */
    private RecyclerView promotionsTab(Promo... received) {
        // Promotions are keyed p1, p2 and so on, in the order given.
        me = TestSupport.signIn("anna@example.com", "Anna");
        Map<String, Object> db = new HashMap<>();
        for (int i = 0; i < received.length; i++) {
            db.put("utenti/" + me + "/promo/p" + (i + 1), received[i].toMap());
        }
        TestSupport.write(db);
        home = TestSupport.start(ActivityCliente.class, new Intent().putExtra("userID", me));
        // The tab is found by its visible title and clicked, and idle lets the list lay out.
        TestSupport.textOnScreen(home, home.getString(R.string.promo)).performClick();
        idle();
        return home.findViewById(R.id.recycler_promo);
    }

    private static View row(RecyclerView list, int i) {
        // Throws if position i has no bound view holder, so it is only used for rows on screen.
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void customerOpensAReceivedPromotionAndHidesIt() {
        RecyclerView list = promotionsTab(
                new Promo("-1", 2, "v1", "Bar Roma", "Sconto estivo", "Il 10% su tutto", null, 1700000000000L, 3),
                new Promo("-1", 2, "v2", "Pizzeria Sole", "Pizza del giorno", "A 5 euro", null, 1700000001000L, 7));
        assertEquals(2, list.getAdapter().getItemCount());
        // another list of promotions is made while this one shows
        new PromoAdapter(new Promo[] {new Promo("-1", 2, "v3", "Forno", "Pane", "Caldo", null, 1L, 1)}, home, null);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Sconto estivo", text(row(list, 0), R.id.txtTitolo));
        assertEquals("Bar Roma", text(row(list, 0), R.id.txtVetrina));

        // Tapping a row opens a dialog with the promotion's text, and its back arrow dismisses it.
        row(list, 0).findViewById(R.id.relativePromo).performClick();
        idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("Il 10% su tutto", text(shown.getWindow().getDecorView(), R.id.txtTestoPromo));
        shown.findViewById(R.id.backarrow).performClick();
        idle();
        assertFalse(shown.isShowing());

        // Hiding the first promotion after confirming deletes p1 only. p2 stays and moves up to
        // row 0.
        row(list, 0).findViewById(R.id.imgElimina).performClick();
        TestSupport.press(AlertDialog.BUTTON_POSITIVE);
        assertNull(read("utenti/" + me + "/promo/p1").getValue());
        assertEquals("Pizza del giorno", read("utenti/" + me + "/promo/p2/titolo").getValue());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Pizza del giorno", text(row(list, 0), R.id.txtTitolo));
    }

    @Test
    public void aPhotoRowScrolledOnToAPromotionWithoutPhotoKeepsTheMegaphone() throws Exception {
        // Uploads a test picture and uses its download URL as the photo URL.
        StorageReference file = FirebaseStorage.getInstance().getReferenceFromUrl("gs://lansatra-project.appspot.com").child("upload/owner/promo1.jpg");
        file.putFile(Uri.fromFile(TestSupport.picture("promo.jpg")));
        String url = file.getDownloadUrl().getResult().toString();
        // 30 promotions make the list scrollable. Only the first carries a photo, and the other 29
        // have none.
        Promo[] received = new Promo[30];
        received[0] = new Promo("-1", 1, "v1", "Bar Roma", "Foto", "Vedi", url, 1L, -2);
        for (int i = 1; i < received.length; i++) received[i] = new Promo("-1", 2, "v1", "Bar Roma", "Testo " + i, "Leggi", null, 1L, 3);
        RecyclerView list = promotionsTab(received);
        ImageView photo = row(list, 0).findViewById(R.id.imgPromo);
        // scrolled on until the photo's row shows a later promotion, before the photo has arrived
        int height = row(list, 0).getHeight();
        // Scrolls one row height at a time, at most 20 times, until the view that held row 0 is
        // detached or bound to another position.
        for (int i = 0; i < 20 && (list.findContainingViewHolder(photo) == null || list.findContainingViewHolder(photo).getAdapterPosition() == 0); i++) {
            list.scrollBy(0, height);
        }

        // the same photo asked for again, past the memory cache, arrives with or after the first request
        boolean[] arrived = {false};
        // Either callback ends the wait, so a failed load cannot hang the test.
        Picasso.with(home).load(url).resize(200, 200).centerCrop().transform(new RoundedTransformation(100, 0)).memoryPolicy(MemoryPolicy.NO_CACHE).into(new ImageView(home), new Callback() {
            @Override public void onSuccess() { arrived[0] = true; }
            @Override public void onError() { arrived[0] = true; }
        });
        TestSupport.waitFor(() -> arrived[0]);
        // The recycled view must still hold the megaphone drawable and not the late photo.
        assertEquals(R.drawable.megaphone, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }

    /** A touch event with a finger at each (x, y) pair, as the screen sends it to the picture. */
    private void touch(TouchImageView view, int action, float... xy) {
        // xy holds x,y pairs, so half its length is the finger count, and pointer ids run 0, 1 and
        // so on in order.
        int[] ids = new int[xy.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
            at[i].pressure = 1;
        }
        time += 20;
        // downTime 0 and eventTime from time are passed, with metaState 0, precision 1 on both
        // axes, device 0, edge flags 0, the touchscreen source and flags 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, ids.length, ids, at, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /**
     * Copies the image matrix into a nine-value array indexed by the Matrix constants.
     */
    private static float[] matrix(TouchImageView view) {
        float[] v = new float[9];
        view.getImageMatrix().getValues(v);
        return v;
    }

    @Test
    public void promotionPictureOpensFullScreenAndZoomsAndPans() throws Exception {
        StorageReference file = FirebaseStorage.getInstance().getReferenceFromUrl("gs://lansatra-project.appspot.com")
                .child("upload/owner/promo1.jpg"); // as the shop's wizard uploaded it
        file.putFile(Uri.fromFile(TestSupport.picture("promo.jpg")));
        String url = file.getDownloadUrl().getResult().toString();
        RecyclerView list = promotionsTab(new Promo("-1", 1, "v1", "Bar Roma", "Sconto estivo", "Il 10% su tutto", url, 1700000000000L, -2));
        row(list, 0).findViewById(R.id.relativePromo).performClick();
        idle();
        // Tapping the picture in the dialog starts the full-screen viewer from home.
        ShadowDialog.getLatestDialog().findViewById(R.id.imgPromo).performClick();
        VisualizzaImmaginiFullscreen3 viewer = (VisualizzaImmaginiFullscreen3) TestSupport.follow(home);
        assertEquals("Sconto estivo", viewer.getSupportActionBar().getTitle().toString());

        TouchImageView image = viewer.findViewById(R.id.imgView);
        // Polls up to 200 times 25 ms, about 5 seconds, for the downloaded bitmap.
        for (int i = 0; i < 200 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        // The scale after the picture is fitted to the view, used as the base for the zoom check.
        float fit = matrix(image)[Matrix.MSCALE_X];
        float cx = image.getWidth() / 2f;
        float cy = image.getHeight() / 2f;
        // Pointer index 1 shifted into the action, so POINTER_DOWN and POINTER_UP refer to the
        // second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

        // Two fingers spread apart: the picture grows.
        touch(image, MotionEvent.ACTION_DOWN, cx - 50, cy);
        touch(image, MotionEvent.ACTION_POINTER_DOWN | second, cx - 50, cy, cx + 50, cy);
        // The fingers go from 100 px apart to 200 and then 300, three times the start, but the
        // check only asks for more than 1.4 times the fitted scale.
        touch(image, MotionEvent.ACTION_MOVE, cx - 100, cy, cx + 100, cy);
        touch(image, MotionEvent.ACTION_MOVE, cx - 150, cy, cx + 150, cy);
        touch(image, MotionEvent.ACTION_POINTER_UP | second, cx - 150, cy, cx + 150, cy);
        touch(image, MotionEvent.ACTION_UP, cx - 150, cy);
        float[] zoomed = matrix(image);
        assertTrue(zoomed[Matrix.MSCALE_X] > fit * 1.4f);

        // One finger drags the enlarged picture.
        touch(image, MotionEvent.ACTION_DOWN, cx, cy);
        touch(image, MotionEvent.ACTION_MOVE, cx - 30, cy);
        touch(image, MotionEvent.ACTION_UP, cx - 30, cy);
        // A 30 px drag to the left must lower the x translation by 30, within half a pixel.
        assertEquals(zoomed[Matrix.MTRANS_X] - 30, matrix(image)[Matrix.MTRANS_X], 0.5f);
        // The up arrow must finish the viewer.
        shadowOf(viewer).clickMenuItem(android.R.id.home);
        assertTrue(viewer.isFinishing());
    }
}
