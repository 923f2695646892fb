/*
 * Shows one promotion as a row inflated from riga_promo_negozio, with a picture, a title and a
 * delete icon, and passes taps to the hosting activity. The constructor needs a context that
 * implements PromoInterface, and a tap on the row body also casts it to ActivityNegozio, so the
 * view can only live inside that activity. inizializza binds a Promo: it stores it and sets it as
 * the view tag, so a cliccaPromo handler can read it back from the PromoView it is given. It then
 * fills the title and picture.
 */
package com.lansatra.android.negozio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansatra.android.R;
import com.lansatra.android.tipi.Promo;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PromoView extends LinearLayout {

    private ImageView imgPromo;
    private TextView txtTitolo = null;
    private TextView txtTesto = null;
    private ImageView imgElimina = null;
    private String URLimmagine;
    private RelativeLayout mainPromo;


    private Promo mPromo;

    public PromoView(Context context) {
        this(context, null);
    }


    private Context ctx; // activity che ospita la view
    private PromoView thisView;

    public PromoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        // The cast runs at construction, so a host that does not implement PromoInterface fails
        // with ClassCastException before the view is shown.
        clickListener = (PromoInterface) context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.riga_promo_negozio, this, true);


        // With attachToRoot true, inflate returns the root passed in, so thisView is this
        // PromoView; the listeners below need it because inside them this is the listener.
        thisView = (PromoView) view;


        imgPromo = (ImageView) view.findViewById(R.id.imgPromo);
        txtTitolo = (TextView) view.findViewById(R.id.txtTitolo);

        imgElimina = (ImageView) view.findViewById(R.id.imgElimina);
        // Both click paths call cliccaPromo with the same row; only the second argument differs,
        // the tapped imgElimina or mainPromo.
        imgElimina.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.cliccaPromo(thisView, view); // This is defined by the parent item being called

            }
        });

        mainPromo = (RelativeLayout) view.findViewById(R.id.relativePromo);
        mainPromo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNegozio parentActivity = (ActivityNegozio) ctx;
                parentActivity.cliccaPromo(thisView, view);
            }
        });
    }

    public void inizializza(Promo promo) {
        mPromo = promo;
        setTag(promo);
        setTitolo(promo.titolo);
        setFoto(promo.foto);

    }


    private PromoInterface clickListener;


    public void setFoto(String url) {
        URLimmagine = url;
        if (URLimmagine != null) {
            // Matching ignores case, so any value containing http is loaded as a URL and anything
            // else as a local file path; fit and centerCrop fill imgPromo's measured size.
            if (URLimmagine.toLowerCase().contains("http")) {
                // la foto è nel server (nel cloud)
                Picasso.with(ctx).load(URLimmagine).fit().centerCrop().into(imgPromo);
            } else {
                Picasso.with(ctx).load(new File(URLimmagine)).fit().centerCrop().into(imgPromo);
            }
        } else {
            // Clearing the drawable stops a reused row for a promo without a picture from keeping
            // the previous one.
            imgPromo.setImageDrawable(null);
        }


    }

    public void setTitolo(String testo) {
        // A null title leaves whatever text is already shown.
        if (testo != null) {
            txtTitolo.setText(testo);
        }
    }


    public interface PromoInterface {
        public void cliccaPromo(PromoView piece, View view);
    }


}
