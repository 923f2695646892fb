/*
 * Shows the client's QR code, which encodes the user ID taken from ActivityCliente, and a
 * confirmation once points are assigned. onCreateView starts a FileThread load of "<userID>.png".
 * onTaskCompleted then either displays the loaded bitmap or, when the result is null, calls
 * crea_QR. crea_QR renders the code after a 500 ms delay, displays it and starts a FileThread save
 * under the same file name. punti_assegnati shows a confirmation text and image, then asks the
 * activity to hide this fragment two seconds later; the close menu item hides it through the same
 * activity method.
 */
package com.lansatra.android.cliente;

import android.content.ContentResolver;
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
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansatra.android.BaseFragment;
import com.lansatra.android.R;
import com.lansatra.android.helpers.FileThread;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Registers itself as the FileThread callback, so both the load and the save report back through
 * onTaskCompleted.
 */
public class FragmentScanCliente extends BaseFragment implements FileThread.OnTaskCompleted {
    public static String TAG = "scan_fragment";

    private ImageView QR;
    private TextView txtscan;
    private ImageView imageviewOKScan;




    private ContentResolver cResolver;
    private Window window;
    private ImageButton scan;
    private ImageButton mostraQR;

    public FragmentScanCliente() {}

    public static FragmentScanCliente newInstance() {
        return new FragmentScanCliente();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scan_fragment, container, false);



        // Without this, onCreateOptionsMenu and onOptionsItemSelected would not be called for this
        // fragment.
        setHasOptionsMenu(true);

        QR = (ImageView) view.findViewById(R.id.imgViewQR);
        txtscan=(TextView) view.findViewById(R.id.txtScan);
        imageviewOKScan=(ImageView) view.findViewById(R.id.imgViewOKScan);

        // The cast requires the host to be ActivityCliente. The same user ID is the file name stem
        // here and the QR payload in crea_QR.
        String firebaseUserID=((ActivityCliente) getActivity()).getFirebaseUserID();

        // The load runs asynchronously; its result arrives in onTaskCompleted with tipoOp LOAD_QR.
        FileThread fileQRCaricamento = new FileThread(getActivity(), this, firebaseUserID + ".png", FileThread.OperazioneFile.LOAD_QR,null);
        fileQRCaricamento.execute();

        return view;

    }




    @Override
    public void onCreateOptionsMenu(final Menu menu,
                                    final MenuInflater inflater) {
        // Clearing drops items added by the activity or other fragments, so only the close item
        // from menu_close is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_close,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        getActivity().getSupportFragmentManager().beginTransaction();


        if(item.getItemId() == R.id.close){

            ((ActivityCliente) getActivity()).hide_fragment_scan();
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTaskCompleted(int requestCode, Object result, FileThread.OperazioneFile tipoOp, String fileName) {
        // Only LOAD_QR is handled, so the completion of the SALVA_QR save started in crea_QR is
        // ignored.
        switch (tipoOp)
        {
            case LOAD_QR:
                //File caricato
                if (result==null) //File non esiste
                {
                    crea_QR();
                }
                else {
                    QR.setImageBitmap((Bitmap) result);

                }
                break;

        }
    }


    public void crea_QR() {

        final String QRcodice = ((ActivityCliente) getActivity()).getFirebaseUserID();

        //Genero il QR code dopo un breve ritardo e lo salvo su file

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The screen may have been closed during the delay.
                if (!isAdded()) return;
                QRCodeWriter writer = new QRCodeWriter();


                try {
                    // Encodes the user ID into a 512 by 512 module matrix; the bitmap size is then
                    // read back from the matrix rather than assumed.
                    BitMatrix bitMatrix = writer.encode(QRcodice, BarcodeFormat.QR_CODE, 512, 512);
                    int width = bitMatrix.getWidth();
                    int height = bitMatrix.getHeight();
                    // RGB_565 has no alpha channel, which is enough because every pixel is set to
                    // an opaque colour below.
                    Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                    for (int x = 0; x < width; x++) {
                        for (int y = 0; y < height; y++) {
                            // Dark modules become the accentLight colour and light modules white,
                            // one setPixel call per pixel, so 512 x 512 = 262,144 calls.
                            bmp.setPixel(x, y, bitMatrix.get(x, y) ? getResources().getColor(R.color.accentLight) : Color.WHITE);
                        }
                    }
                    QR.setImageBitmap(bmp);
                    // Saved under the same "<userID>.png" name that onCreateView loads, so later
                    // openings find the file and skip generation.
                    FileThread fileQR = new FileThread(getActivity(), FragmentScanCliente.this, QRcodice + ".png", FileThread.OperazioneFile.SALVA_QR, bmp);
                    fileQR.execute();

                } catch (WriterException e) {
                    // On an encoding failure nothing is displayed or saved, and the image view
                    // keeps whatever it showed before.
                    e.printStackTrace();
                }
            }
        }, 500);

    }

    public void punti_assegnati() {
        txtscan.setText(getString(R.string.Punti_assegnati));


        imageviewOKScan.setImageResource(R.drawable.carica_immagine);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // getActivity can return null if the fragment was detached during the two-second
                // delay, so the hide call is skipped then.
                ActivityCliente activityCliente = (ActivityCliente) getActivity();
                if (activityCliente != null) {
                    activityCliente.hide_fragment_scan();

                }
            }
        }, 2000);
    }





}
