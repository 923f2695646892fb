/*
 * Robolectric tests of the QR a customer shows to be stamped. The first test seeds a card, taps
 * the FAB and decodes both the drawn QR and the PNG saved under the files directory. It then
 * writes a points update with a notification and expects a message, the QR removed and the
 * brightness released, and finally the QR shown again from the saved file. The second closes the
 * home while a QR is still pending and runs the main looper a second longer, passing if nothing
 * throws.
 */
package com.lansatra.android.cliente;

import static com.lansatra.android.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansatra.android.R;
import com.lansatra.android.TestSupport;
import com.lansatra.android.helpers.FileThread;
import com.lansatra.android.tipi.Notifica;
import com.lansatra.android.tipi.TesseraPunti;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The customer shows their QR to be stamped (J31). */
@RunWith(RobolectricTestRunner.class)
public class ScanClienteTest {

    @Test
    public void myQrIsShownSavedAndTellsOfThePoints() throws Exception {
        TesseraPunti card = new TesseraPunti();
        // The card starts at 3 of 10 points, and the stamp below raises it to 4.
        card.id = "card1"; card.id_vetrina = "shop1"; card.nome_vetrina = "Bar Sole"; card.max_punti = 10; card.n_punti = 3;
        TestSupport.write(Map.of("utenti/cli1/tessere_personali/card1", card.toMap()));
        TestSupport.signIn("cli1");
        ActivityCliente home = TestSupport.start(ActivityCliente.class, new Intent());

        assertTrue(home.findViewById(R.id.FAB).isShown());
        home.findViewById(R.id.FAB).performClick();
        idle();
        ImageView qr = home.findViewById(R.id.imgViewQR);
        TestSupport.waitFor(() -> qr.getDrawable() != null);
        assertEquals("cli1", TestSupport.readQr(((BitmapDrawable) qr.getDrawable()).getBitmap()));
        // Brightness is forced to full while the QR shows. A negative value later means the window
        // follows the system setting again.
        assertEquals(1f, home.getWindow().getAttributes().screenBrightness, 0f);
        // The file sits under QR in the files directory and is named by the customer id.
        File saved = new File(home.getFilesDir(), "QR/cli1.png");
        TestSupport.waitFor(() -> { // written in the background: read it once it is whole
            try {
                // While the file is still being written, decoding may fail. Any exception counts
                // as not ready yet.
                return "cli1".equals(TestSupport.readQr(BitmapFactory.decodeFile(saved.getPath())));
            } catch (Exception stillWriting) {
                return false;
            }
        });

        // the shop stamps the card (J19)
        Map<String, Object> w = new HashMap<>();
        // The new point count and a notification are written in one go, as the shop's side writes
        // them.
        w.put("utenti/cli1/tessere_personali/card1/n_punti", 4);
        w.put("utenti/cli1/notifiche/n1", new Notifica("shop1", "Bar Sole", "Bar Sole", "Aggiunti 1 punti", null, 6).toMap());
        TestSupport.write(w);
        // The scan text changes at once, but the QR view goes away only later, hence the wait.
        assertEquals("Punti assegnati!", ((TextView) home.findViewById(R.id.txtScan)).getText().toString());
        TestSupport.waitFor(() -> home.findViewById(R.id.imgViewQR) == null);
        assertTrue(home.getWindow().getAttributes().screenBrightness < 0);

        // shown again: read back from the saved file
        home.findViewById(R.id.FAB).performClick();
        idle();
        ImageView again = home.findViewById(R.id.imgViewQR);
        TestSupport.waitFor(() -> again.getDrawable() != null);
        assertEquals("cli1", TestSupport.readQr(((BitmapDrawable) again.getDrawable()).getBitmap()));
    }

    @Test
    public void theHomeClosedBeforeItsQrIsMadeStaysClosedQuietly() throws Exception {
        TestSupport.signIn("cli1");
        ActivityController<ActivityCliente> shown = Robolectric.buildActivity(ActivityCliente.class, new Intent()).setup();
        shown.get().findViewById(R.id.FAB).performClick();
        idle();
        // the scan screen's look-up found no saved QR: the QR is made 500 ms later
        boolean[] answered = {false};
        // Waits for a separate LOAD_QR look-up to answer, so the home is closed only once a
        // look-up has returned and QR creation is still pending.
        new FileThread(shown.get(), (code, result, op, path) -> answered[0] = true, "x.png", FileThread.OperazioneFile.LOAD_QR, null).execute();
        while (!answered[0]) {
            Thread.sleep(10);
            idle();
        }
        shown.pause().stop().destroy();
        // Runs the main looper past the 500 ms delay, so the delayed work meets the destroyed
        // activity, and the test passes if nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
