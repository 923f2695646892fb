/*
 * Reuses the library's barcode capture screen unchanged, under its own activity class.
 */
package com.lansatra.android;

import com.journeyapps.barcodescanner.CaptureActivity;

public class QR_Scan_verticale extends CaptureActivity {
}
