/*
 * Shows a QR code whose content is the collaborator's Firebase user id, and closes with a
 * slide-down animation. onCreateView asks FileThread to load a cached "<userID>.png", and
 * onTaskCompleted either shows the loaded bitmap or, when nothing comes back, calls crea_QR.
 * crea_QR draws a 512×512 code after a 500 ms delay, shows it and asks FileThread to save it under
 * the same name. punti_assegnati shows a confirmation and closes the scanner after 2 s. Closing
 * removes the fragment found by TAG and tells the host, through setFragScanVisible, that it is
 * gone.
 */
package com.lansatra.android.negozio;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lansatra.android.BaseFragment;
import com.lansatra.android.R;
import com.lansatra.android.helpers.FileThread;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class FragmentScanCollaboratore extends BaseFragment implements FileThread.OnTaskCompleted {

    public static String TAG = "scan_fragment";
    /**
     * A static field shared by all instances that holds the instance newInstance created last;
     * crea_QR passes it, not this, as the save callback.
     */
    private static FragmentScanCollaboratore fragment;
    // BUTTONS
    private ImageButton scan, mostraQR;
    // LAYOUT
    private ImageView QR, imageviewOKScan;
    private TextView txtscan;


    /**
     * The system needs a public no-argument constructor to recreate the fragment.
     */
    public FragmentScanCollaboratore() {
        // Required empty public constructor
    }


    public static FragmentScanCollaboratore newInstance() {
        fragment = new FragmentScanCollaboratore();

        return fragment;
    }

    // in questo metodo facciamo il binding dei widget nel fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.scan_fragment_collaboratore, container, false);

        // Menu toolbar
        setHasOptionsMenu(true);

        // associazione widget sul layout fragment
        QR = (ImageView) rootView.findViewById(R.id.imgViewQR);
        txtscan = (TextView) rootView.findViewById(R.id.txtScan);
        imageviewOKScan = (ImageView) rootView.findViewById(R.id.imgViewOKScan);

        // The user id is both the cached file name and the QR content, so each user gets their own
        // file.
        String QRcodice = ((ActivityNegozio) getActivity()).getFirebaseUserID();

        // prova a leggere l'immagine QR
        new FileThread(getActivity(), this, QRcodice + ".png", FileThread.OperazioneFile.LOAD_QR, null).execute();


        return rootView;
    }


    public void chiudi_scan() { // nasconde il fragment scanner

        Animation slidedown = AnimationUtils.loadAnimation(getActivity(), R.anim.slidedown);
        // The duration in the animation file is replaced by the platform's medium animation time.
        slidedown.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
        slidedown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Any exception in the removal is printed and swallowed, so the host's visibility
                // flag stays unchanged if removal fails.
                try {
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // Finds the fragment only if it was added under the tag "scan_fragment".
                    FragmentScanCollaboratore fragment = (FragmentScanCollaboratore) getActivity().getSupportFragmentManager().findFragmentByTag(TAG);

                    fragmentTransaction.remove(fragment);
                    // commitAllowingStateLoss lets the removal go ahead even after the host has
                    // saved its state.
                    fragmentTransaction.commitAllowingStateLoss();

                    // segnala che il fragment scanner è ora scomparso
                    ((ActivityNegozio) getActivity()).setFragScanVisible(Boolean.FALSE);

                }catch (Exception error){
                    error.printStackTrace();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Needs a live view; punti_assegnati checks getView before calling this.
        this.getView().startAnimation(slidedown);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater){

        menu.clear();
        inflater.inflate(R.menu.menu_close, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        switch (item.getItemId()) {

            case R.id.close:

                // chiudi_scan only starts the animation, so hide_fragment_scan runs at once,
                // before the fragment is removed at the animation's end.
                chiudi_scan();
                ((ActivityNegozio)getActivity()).hide_fragment_scan();
                break;

        }

        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onTaskCompleted(int requestCode, Object immagine, FileThread.OperazioneFile quale, String percorso) {

        switch (quale) {

            case LOAD_QR:

                // A null result means no image was loaded from the file, so a new code is
                // generated.
                if (immagine == null) {

                    crea_QR();

                }
                else {

                    QR.setImageBitmap((Bitmap)immagine);

                }


                break;

            default:
                break;
        }
    }

    public void crea_QR() {

        String QRcodice = ((ActivityNegozio) getActivity()).getFirebaseUserID();

        // delay task in the ui thread
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A fragment closed in the meantime has no resources or view to draw on.
                if (getView() == null) {
                    return;
                }

                // crea il file in locale con il QR CODE
                QRCodeWriter writer = new QRCodeWriter();
                try {
                    // il contenuto del QR code è l'ID utente


                    BitMatrix bitMatrix = writer.encode(QRcodice, BarcodeFormat.QR_CODE, 512, 512);
                    int width = bitMatrix.getWidth();
                    int height = bitMatrix.getHeight();
                    Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                    for (int x = 0; x < width; x++) {
                        for (int y = 0; y < height; y++) {
                            // Dark modules are drawn in accentLight and light ones in white, one
                            // setPixel call per pixel: 512 × 512 = 262,144 calls.
                            bmp.setPixel(x, y, bitMatrix.get(x, y) ? getResources().getColor(R.color.accentLight) : Color.WHITE);
                        }
                    }

                    // assegna immagine
                    QR.setImageBitmap(bmp);

                    // salva il bitmap QRCLIENTE in un file cosi lo si puo usare in chiamate successive
                    new FileThread(getActivity(), fragment, QRcodice + ".png", FileThread.OperazioneFile.SALVA_QR, bmp).execute();

                } catch (WriterException e) {
                    e.printStackTrace();
                }

            }
        };
        // The QR is built 500 ms later on the UI thread.
        handler.postDelayed(runnable, 500);

    }

    public void punti_assegnati() {

        txtscan.setText(getString(R.string.Punti_assegnati));
        // Shows the confirmation text and image, then closes the scanner after a delay.
        imageviewOKScan.setImageResource(R.drawable.carica_immagine);

        // delay task in the ui thread
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                // chiude lo scanner, unless the user has closed it already
                if (getView() != null) {
                    chiudi_scan();
                }
            }
        };
        // The scanner closes 2000 ms after points are assigned.
        handler.postDelayed(runnable, 2000);

    }

}
