/*
 * Adapts an array of TesseraPunti loyalty cards to a grid. getView inflates the row layout only
 * when no recycled view is given and caches its child views in a cardHolder stored as the row's
 * tag. On every call it refreshes the goal banner, the logo or plain-name layout and the
 * background colour from arrayTessere[position]. Because each branch sets every view it touches, a
 * recycled row does not keep the state of the card it showed before.
 */
package com.lansatra.android.cliente;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansatra.android.R;
import com.lansatra.android.tipi.TesseraPunti;
import com.lansatra.android.tipi.Utility;
import com.squareup.picasso.Picasso;

public class GridAdapter extends ArrayAdapter<TesseraPunti> {

    private Context mContext;
    private int mLayoutResourceId;
    /**
     * Kept alongside the superclass's copy; getCount and getView read this array directly.
     */
    private TesseraPunti arrayTessere[];


    public GridAdapter(Context context, int resource, TesseraPunti[] arrayTessere) {
        super(context, resource, arrayTessere);
        mContext = context;
        mLayoutResourceId = resource;
        this.arrayTessere = arrayTessere;
    }

    @Override
    public int getCount() {
        int ret = 0;
        if (arrayTessere != null)
            ret = arrayTessere.length;
        return ret;
    }

    @Override
    public long getItemId(int i) {
        // Every cell reports id 0, so ids cannot tell cells apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        cardHolder holder;

        if (convertView == null) {
            // The cast requires the adapter's context to be an ActivityCliente.
            LayoutInflater inflater = ((ActivityCliente) getContext()).getLayoutInflater();
            row = inflater.inflate(mLayoutResourceId, parent, false);


            holder = new cardHolder();
            holder.imgLogo = (ImageView) row.findViewById(R.id.imageLogo);
            holder.txtNegozio = (TextView) row.findViewById(R.id.txtlogotesera);
            holder.txtNegozio_no_logo = (TextView) row.findViewById(R.id.txtattivita);
            holder.cardTessera = (RelativeLayout) row.findViewById(R.id.tesserapunti_back);
            holder.relative_logo = (RelativeLayout) row.findViewById(R.id.relative_logo);
            holder.relative_no_logo = (RelativeLayout) row.findViewById(R.id.relative_no_logo);
            holder.immagineObiettivoOK = (ImageView) row.findViewById(R.id.imageObiettivoOK);
            holder.tessera = arrayTessere[position];
            holder.id = position;

            row.setTag(holder);
        } else {
            holder = (cardHolder) row.getTag();
        }

        // BANNER OBIETTIVO
        if (arrayTessere[position].n_punti == arrayTessere[position].max_punti) {
            holder.immagineObiettivoOK.setVisibility(View.VISIBLE);
            Animation mAnimation = new AlphaAnimation(1, 0);
            mAnimation.setDuration(1000);
            mAnimation.setInterpolator(new LinearInterpolator());
            mAnimation.setRepeatCount(Animation.INFINITE);
            mAnimation.setRepeatMode(Animation.REVERSE);
            holder.immagineObiettivoOK.startAnimation(mAnimation);
        }
        else
        {
            // A holder recycled from a full card would otherwise keep its banner visible.
            holder.immagineObiettivoOK.setVisibility(View.GONE);
        }


        //IMMAGINE LOGO
        if (arrayTessere[position].logo != null)
        {
            holder.relative_logo.setVisibility(View.VISIBLE);
            holder.relative_no_logo.setVisibility(View.GONE);
            Picasso.with(mContext).load(arrayTessere[position].logo).into(holder.imgLogo);
            holder.txtNegozio.setText(arrayTessere[position].nome_vetrina);
        }
        else
        {
            holder.relative_logo.setVisibility(View.GONE);
            holder.relative_no_logo.setVisibility(View.VISIBLE);
            holder.txtNegozio_no_logo.setText(arrayTessere[position].nome_vetrina);

        }


        // colora tessera
        if (arrayTessere[position].colore1!=-1)
        {
            int colore1=Utility.getColorTessera(mContext,arrayTessere[position].colore1);
            holder.cardTessera.setBackgroundColor(colore1);
        }
        else
        {
            int colore2=Utility.getColorTessera(mContext,arrayTessere[position].colore2);
            holder.cardTessera.setBackgroundColor(colore2);
        }


        // Refreshed on every bind because a recycled holder still points at the card of its
        // previous position.
        holder.tessera = arrayTessere[position];
        holder.id = position;



        return row;
    }

    /**
     * Caches one grid cell's child views so findViewById runs only when a row is inflated.
     */
    public static class cardHolder {

        ImageView imgLogo;
        TextView txtNegozio;
        TextView txtNegozio_no_logo;

        RelativeLayout cardTessera;
        TesseraPunti tessera;
        RelativeLayout relative_logo;
        RelativeLayout relative_no_logo;
        ImageView immagineObiettivoOK;

        int id;
    }
}
