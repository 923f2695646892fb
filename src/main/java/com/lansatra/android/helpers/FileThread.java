package com.lansatra.android.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Lettura e scrittura delle immagini QR in memoria interna, fuori dal thread UI. Il risultato
 * arriva a OnTaskCompleted sul thread principale.
 * I file stanno in getFilesDir()/QR, coperto dal FileProvider (files-path ".").
 */
public class FileThread {

    private static final String TAG = "FileThread";
    /** Cartella dei QR e delle immagini da condividere */
    private static final String QR_FOLDER = "QR";
    /** Cartella delle foto della fotocamera e delle immagini compresse */
    static final String IMAGES_FOLDER = "Images";

    // Un solo thread: letture e scritture dello stesso file restano in ordine
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public enum OperazioneFile {
        LOAD_QR,
        SALVA_QR
    }

    public interface OnTaskCompleted {
        /**
         * LOAD_QR: result è il Bitmap letto, null se il file non c'è.
         * SALVA_QR: result è il Bitmap salvato, path il percorso assoluto del PNG.
         */
        void onTaskCompleted(int requestCode, Object result, OperazioneFile op, String path);
    }

    private final Context ctx;
    private final OnTaskCompleted listener;
    private final String fileName;
    private final OperazioneFile op;
    private final Bitmap bitmap;

    public FileThread(Context ctx, OnTaskCompleted listener, String fileName, OperazioneFile op, Bitmap bitmap) {
        this.ctx = ctx.getApplicationContext();
        this.listener = listener;
        this.fileName = fileName;
        this.op = op;
        this.bitmap = bitmap;
    }

    public void execute() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(getFolder(ctx, QR_FOLDER), fileName);
                switch (op) {
                    case LOAD_QR:
                        consegna(leggi(file), file.getAbsolutePath());
                        break;
                    case SALVA_QR:
                        if (salva(file)) {
                            consegna(bitmap, file.getAbsolutePath());
                        }
                        break;
                }
            }
        });
    }

    /** Il Bitmap del file, null se manca o non si legge (chi chiama rigenera il QR). */
    private static Bitmap leggi(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Lettura di " + file + " non riuscita", e);
            return null;
        }
    }

    private boolean salva(File file) {
        if (bitmap == null) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Salvataggio di " + file + " non riuscito", e);
            return false;
        }
    }

    private void consegna(final Object result, final String path) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // Niente risposta a fragment o activity ormai chiusi
                if (listener instanceof Fragment && !((Fragment) listener).isAdded()) {
                    return;
                }
                if (listener instanceof Activity && ((Activity) listener).isFinishing()) {
                    return;
                }
                if (listener != null) {
                    listener.onTaskCompleted(0, result, op, path);
                }
            }
        });
    }

    /** Cartella sotto getFilesDir(), creata se manca. */
    static File getFolder(Context ctx, String name) {
        File folder = new File(ctx.getFilesDir(), name);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            Log.e(TAG, "Impossibile creare " + folder);
        }
        return folder;
    }

    /** Crea le cartelle dell'app in memoria interna: files/QR e files/Images. */
    public static void createLansatraFolder(Context ctx) {
        getFolder(ctx, QR_FOLDER);
        getFolder(ctx, IMAGES_FOLDER);
    }
}
