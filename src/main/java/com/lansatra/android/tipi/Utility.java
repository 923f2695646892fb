/*
 * Static helpers for money held as integer cents, truncating float display, locale-formatted date
 * strings, a timestamp string, and the colour palette for points cards. getCents turns typed text
 * into cents, and getString turns cents back into text with the locale's decimal separator. The
 * date helpers build a dd/MM/yyyy string, parse it, and reformat it through Android's DateFormat.
 * No state is kept between calls.
 */
package com.lansatra.android.tipi;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;

import androidx.core.content.ContextCompat;

import com.lansatra.android.R;

import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utility {
    // trasforma una stringa di cifre con , o . come separatore decimale in numero di centesimi
    public static int getCents(String valuta) {
        // Example: "12,5" finds the comma at index 2, pads "5" to "50", and returns 12*100+50 =
        // 1250. "3" returns 300, and an empty string returns -1.
        int incassoCents;

        if (valuta.length()>0) {
            // Any sign is removed first, so "-4.20" yields 420, not -420.
            valuta = elimina_segni(valuta);
            int punto = valuta.indexOf(".");
            if (punto == -1) punto = valuta.indexOf(",");
            if (punto == -1) incassoCents = Integer.parseInt(valuta) * 100;
            else {
                String cents = valuta.substring(punto + 1);
                if (cents.length() < 2) cents = cents + "0";
                int centoCents = Integer.parseInt(cents);
                int euro = Integer.parseInt(valuta.substring(0, punto));
                incassoCents = euro * 100 + centoCents;
            }
        }
        else incassoCents = -1;
        return incassoCents;
    }

    /**
     * Keeps only the text after a sign. When both signs appear, the text after the '-' is kept
     * because the minus is checked second.
     */
    private static String elimina_segni(String valuta) {
        String text = null;

        int index = valuta.indexOf("+");
        if (index != -1) text= valuta.substring(index + 1);

        index = valuta.indexOf("-");
        if (index != -1) text = valuta.substring(index + 1);

        if (text != null) valuta = text;
        return valuta;
    }

    /**
     * value is in cents. Example: -1205 with tag true starts with "-", takes the absolute value
     * 1205, pads remainder 5 to "05", and gives "-12,05" where the locale separator is a comma.
     * With tag false no sign is written, even for negative values.
     */
    public static String getString(int value, boolean tag) {
        DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(Locale.getDefault());
        String stringa = "";
        if (tag) {
            if (value < 0)
                stringa = "-";
            else
                stringa = "+";
        }
        // Multiplying by signum gives the absolute value, and 0 stays 0.
        int assoluto = value * Integer.signum(value);
        int resto;
        if (assoluto<100) resto = assoluto;
        else resto = assoluto % 100;
        String strResto = String.valueOf(resto);
        if (strResto.length()<2) strResto = "0" + strResto;
        stringa += String.valueOf(assoluto / 100) + dfs.getDecimalSeparator() + strResto;
        return  stringa;
    }

    /**
     * Truncates rather than rounds. For 3.5f with nDecimali 2, "3.5" is padded to "3.50" and "50"
     * is kept; 2.789f with 2 gives "2.78". nDecimali must not exceed the decimal digits available
     * after padding, or substring throws.
     */
    public static String arrotondaConverti(float value, int nDecimali) {
        String textValue = Float.toString(value);
        int index = textValue.indexOf(".");
        if (index == -1) index = textValue.indexOf(",");
        if (index != -1) {
            if (index == (textValue.length()-2)) textValue = textValue + "0"; // serve un decimale per fare il troncamento esatto

            String text = textValue.substring(index+1,index+nDecimali+1); // tronco a nDecimali decimali
            textValue = textValue.substring(0,index+1)+text; // riattacco la parte intera
        }
        return textValue;
    }


    // converte la stringa dd/mm/aaaa in data localizzata secondo la configurazione del dispositivo
    public static String formatDataLocale(Context context,int day, int month, int year, String dataString) {

        // month here is 1-based, as the MM pattern expects.
        if (dataString==null) dataString = Integer.toString(day) + "/" + Integer.toString(month) + "/" + Integer.toString(year);
        SimpleDateFormat sp = new SimpleDateFormat("dd/MM/yyyy");
        Date data = null;
        try {
            data = sp.parse(dataString);
        } catch (ParseException e) {
        }
        // DateFormat.getDateFormat follows the device's configured date order and separators.
        return DateFormat.getDateFormat(context).format(data);
    }

    public static String getTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
        return sdf.format(Calendar.getInstance().getTimeInMillis());
    }

    public static String longToData(Context context, long dataInLong) {
        String dataText = "";
        // A value of 0 returns an empty string rather than a date.
        if (dataInLong!=0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dataInLong);
            // Calendar.MONTH counts from 0, hence the +1 before parsing with the MM pattern.
            String dataString = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)) + "/" + Integer.toString(1 + calendar.get(Calendar.MONTH)) + "/" + Integer.toString(calendar.get(Calendar.YEAR));
            SimpleDateFormat sp = new SimpleDateFormat("dd/MM/yyyy");
            Date data = null;
            try {
                data = sp.parse(dataString);
            } catch (ParseException e) {
            }
            dataText = DateFormat.getDateFormat(context).format(data);
        }
        return dataText;
    }

    /**
     * Indices 0 to 15 map to the card colour resources; any other value returns Color.WHITE.
     */
    public static int getColorTessera(Context context, int color) {
        int c = Color.WHITE;
        switch (color) {
            case 0:
                c = ContextCompat.getColor(context, R.color.color_tessera_0);
                break;
            case 1:
                c = ContextCompat.getColor(context, R.color.color_tessera_1);
                break;
            case 2:
                c = ContextCompat.getColor(context, R.color.color_tessera_2);
                break;
            case 3:
                c = ContextCompat.getColor(context, R.color.color_tessera_3);
                break;
            case 4:
                c = ContextCompat.getColor(context, R.color.color_tessera_4);
                break;
            case 5:
                c = ContextCompat.getColor(context, R.color.color_tessera_5);
                break;
            case 6:
                c = ContextCompat.getColor(context, R.color.color_tessera_6);
                break;
            case 7:
                c = ContextCompat.getColor(context, R.color.color_tessera_7);
                break;
            case 8:
                c = ContextCompat.getColor(context, R.color.color_tessera_8);
                break;
            case 9:
                c = ContextCompat.getColor(context, R.color.color_tessera_9);
                break;
            case 10:
                c = ContextCompat.getColor(context, R.color.color_tessera_10);
                break;
            case 11:
                c = ContextCompat.getColor(context, R.color.color_tessera_11);
                break;
            case 12:
                c = ContextCompat.getColor(context, R.color.color_tessera_12);
                break;
            case 13:
                c = ContextCompat.getColor(context, R.color.color_tessera_13);
                break;
            case 14:
                c = ContextCompat.getColor(context, R.color.color_tessera_14);
                break;
            case 15:
                c = ContextCompat.getColor(context, R.color.color_tessera_15);
                break;
        }
        return c;
    }
}
