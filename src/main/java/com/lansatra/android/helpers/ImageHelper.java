package com.lansatra.android.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Riduce le foto scelte o scattate (lato massimo MAX_SIDE) e le salva
 * come nuovo file in getFilesDir()/Images. Restituisce il percorso assoluto del file, o null se
 * l'immagine non si può leggere o scrivere.
 * Il nome del file ha un solo punto, quello dell'estensione (es. IMG_1234567.jpg).
 */
public class ImageHelper {

    private static final String TAG = "ImageHelper";
    private static final int MAX_SIDE = 1024;
    private static final int JPEG_QUALITY = 80;

    /** Immagine dalla galleria (content:// o file://) in JPEG. */
    public static String compressImageToJpeg(Uri contentUri, Context ctx) {
        return comprimi(ctx, contentUri, null, Bitmap.CompressFormat.JPEG);
    }

    /** File locale (es. foto della fotocamera) in JPEG; il file originale non viene toccato. */
    public static String compressImageToJpeg(String absolutePath, Context ctx) {
        return comprimi(ctx, null, absolutePath, Bitmap.CompressFormat.JPEG);
    }

    /** Immagine dalla galleria in PNG, per i loghi (mantiene la trasparenza). */
    public static String compressImageToPng(Uri contentUri, Context ctx) {
        return comprimi(ctx, contentUri, null, Bitmap.CompressFormat.PNG);
    }

    private static String comprimi(Context ctx, Uri uri, String path, Bitmap.CompressFormat format) {
        boolean png = format == Bitmap.CompressFormat.PNG;
        Bitmap bmp = null;
        try {
            // Prima solo le dimensioni, poi la decodifica già ridotta con inSampleSize
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = apri(ctx, uri, path)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sampleSize(Math.max(bounds.outWidth, bounds.outHeight));
            try (InputStream in = apri(ctx, uri, path)) {
                bmp = BitmapFactory.decodeStream(in, null, opts);
            }
            if (bmp == null) {
                return null;
            }
            bmp = riduci(bmp);

            File out = File.createTempFile("IMG_", png ? ".png" : ".jpg",
                    FileThread.getFolder(ctx, FileThread.IMAGES_FOLDER));
            boolean ok;
            try (OutputStream os = new FileOutputStream(out)) {
                ok = bmp.compress(format, png ? 100 : JPEG_QUALITY, os);
            }
            if (!ok) {
                out.delete();
                return null;
            }
            return out.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "Compressione non riuscita: " + (uri != null ? uri : path), e);
            return null;
        } finally {
            if (bmp != null) {
                bmp.recycle();
            }
        }
    }

    private static InputStream apri(Context ctx, Uri uri, String path) throws IOException {
        if (uri == null) {
            return new FileInputStream(path);
        }
        InputStream in = ctx.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return in;
    }

    /** La potenza di 2 più grande che lascia il lato maggiore almeno a MAX_SIDE. */
    private static int sampleSize(int side) {
        int sample = 1;
        while (side / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        return sample;
    }

    /** Riduce il lato maggiore a MAX_SIDE. */
    private static Bitmap riduci(Bitmap src) {
        float scale = (float) MAX_SIDE / Math.max(src.getWidth(), src.getHeight());
        if (scale >= 1f) {
            return src;
        }
        Bitmap bmp = Bitmap.createScaledBitmap(src, Math.round(src.getWidth() * scale), Math.round(src.getHeight() * scale), true);
        src.recycle();
        return bmp;
    }
}
