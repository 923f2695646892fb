/*
 * Binds an array of Promo items to RecyclerView rows, all inflated from riga_elenco_promo.
 * onBindViewHolder fills the title, text and shop name and tags the row and delete icon with their
 * Promo. It then picks the image by tipo: a rounded photo for tipo 1, or a coloured circle with a
 * megaphone icon for tipo 2. Taps on the row body or the delete icon are forwarded, with the
 * adapter position and the tapped view, to the holderClickListener given to the constructor.
 */
package com.lansatra.android.cliente;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lansatra.android.R;
import com.lansatra.android.RoundedTransformation;
import com.lansatra.android.tipi.Promo;
import com.squareup.picasso.Picasso;

/**
 * RecyclerView adapter for promos. Each instance keeps the dataset and context passed to its
 * constructor.
 */
public class PromoAdapter extends RecyclerView.Adapter<PromoAdapter.ViewHolder> {
    private Promo[] mDataset;

    /**
     * tipo codes compared against Promo.tipo; tipo 2 is tested as a literal in onBindViewHolder.
     */
    private static final int TIPO_MESSAGGIO = 0;
    private static final int TIPO_VOLANTINO = 1;

    private Context ctx;

    /**
     * Handed to every ViewHolder created, so one listener receives the clicks of all rows.
     */
    ViewHolder.holderClickListener click;
    private View v;


    @Override
    public int getItemViewType(int position) {
        // tipo 0 maps to view type 0 and any other tipo to 1. onCreateViewHolder ignores the type,
        // so one layout serves every row.
        if (mDataset[position].tipo==TIPO_MESSAGGIO)
        {return TIPO_MESSAGGIO;}
        return TIPO_VOLANTINO;
    }

    /**
     * Holds one row's views and acts as the click listener for both clickable views in that row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public interface holderClickListener {
            void cliccaPromo(int position, View v);
        }

        private RelativeLayout relativePromo;
        private TextView txtTitolo;
        private TextView txtVetrina;
        private TextView txtTesto;
        private ImageView imgPromo;

        private ImageView imgElimina;
        private ImageView imgPin;
        private holderClickListener listener = null;


        public ViewHolder(View v, int layout, holderClickListener listener) {
            super(v);

            relativePromo = (RelativeLayout) v.findViewById(R.id.relativePromo);
            txtTitolo = (TextView) v.findViewById(R.id.txtTitolo);
            txtVetrina = (TextView) v.findViewById(R.id.txtVetrina);
            txtTesto = (TextView) v.findViewById(R.id.txtTesto);
            imgPromo = (ImageView) v.findViewById(R.id.imgPromo);
            imgElimina = (ImageView) v.findViewById(R.id.imgElimina);
            // The row body and the delete icon share this handler; the listener tells them apart
            // by the View argument.
            imgElimina.setOnClickListener(this);


            relativePromo.setOnClickListener(this);
            this.listener = listener;

        }

        @Override
        public void onClick(View v) {

            // Reports the holder's current adapter position; the clicked view also carries its
            // Promo as a tag, set in onBindViewHolder.
            listener.cliccaPromo(this.getAdapterPosition(), v);


        }

    }

    public PromoAdapter(Promo[] dataSet, Context context, ViewHolder.holderClickListener click) {
        mDataset = dataSet;
        ctx = context;

        this.click = click;

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view ;

        // Inflated with the parent's context; ctx is used only for Picasso and drawables.
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.riga_elenco_promo, viewGroup, false);

        return new ViewHolder(view,0,click);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        viewHolder.txtTesto.setText(mDataset[i].testo);
        viewHolder.txtTitolo.setText(mDataset[i].titolo);
        // Tagging both clickable views lets a click handler reach the Promo without indexing the
        // dataset.
        viewHolder.relativePromo.setTag(mDataset[i]);
        viewHolder.imgElimina.setTag(mDataset[i]);
        viewHolder.txtVetrina.setText(mDataset[i].nome_vetrina);


        // Rows with tipo 0, or any tipo other than 1 and 2, get no image or background here.
        if (mDataset[i].tipo==TIPO_VOLANTINO)
        {
            // A holder recycled from a tipo 2 row drops its circle.
            viewHolder.imgPromo.setBackground(null);
            // The photo is resized to 200 x 200 and center-cropped before RoundedTransformation is
            // applied; the camera placeholder shows while it loads.
            Picasso.with(ctx)
                    .load(mDataset[i].foto)
                    .resize(200,200)
                    .centerCrop()
                    .placeholder(R.drawable.ic_camera_placeholder)
                    .transform(new RoundedTransformation(100,0))
                    .into(viewHolder.imgPromo);

        }
        else if (mDataset[i].tipo==2)
        {
            // colore -1 and 0 both map to circle_color0; for example, colore 7 gives
            // circle_color7. A value outside -1..15 matches no case and leaves the previous
            // background in place.
            switch (mDataset[i].colore)
            {
                case -1:
                    viewHolder.imgPromo.setBackground(ctx.getResources().getDrawable(R.drawable.circle_color0));
                    break;
                case 0:
                    viewHolder.imgPromo.setBackground(ctx.getResources().getDrawable(R.drawable.circle_color0));
                    break;
                case 1:
                    viewHolder.imgPromo.setBackground(ctx.getResources().getDrawable(R.drawable.circle_color1));
                    break;
                case 2:
                    viewHolder.imgPromo.setBackground(ctx.getResources().getDrawable(R.drawable.circle_color2));
                    break;
                case 3:
                    viewHolder.imgPromo.setBackground(ctx.getResources().getDrawable(R.drawable.circle_color3));
                    break;
                case 4:
                    viewHolder.imgPromo.setBackground(ctx.getResources().getDrawable(R.drawable.circle_color4));
                    break;
                case 5:
                    viewHolder.imgPromo.setBackground(ctx.getResources().getDrawable(R.drawable.circle_color5));
                    break;
                case 6:
                    viewHolder.imgPromo.setBackground(ctx.getResources().getDrawable(R.drawable.circle_color6));
                    break;
                case 7:
                    viewHolder.imgPromo.setBackground(ctx.getResources().getDrawable(R.drawable.circle_color7));
                    break;
                case 8:
                    viewHolder.imgPromo.setBackground(ctx.getResources().getDrawable(R.drawable.circle_color8));
                    break;
                case 9:
                    viewHolder.imgPromo.setBackground(ctx.getResources().getDrawable(R.drawable.circle_color9));
                    break;
                case 10:
                    viewHolder.imgPromo.setBackground(ctx.getResources().getDrawable(R.drawable.circle_color10));
                    break;
                case 11:
                    viewHolder.imgPromo.setBackground(ctx.getResources().getDrawable(R.drawable.circle_color11));
                    break;
                case 12:
                    viewHolder.imgPromo.setBackground(ctx.getResources().getDrawable(R.drawable.circle_color12));
                    break;
                case 13:
                    viewHolder.imgPromo.setBackground(ctx.getResources().getDrawable(R.drawable.circle_color13));
                    break;
                case 14:
                    viewHolder.imgPromo.setBackground(ctx.getResources().getDrawable(R.drawable.circle_color14));
                    break;
                case 15:
                    viewHolder.imgPromo.setBackground(ctx.getResources().getDrawable(R.drawable.circle_color15));
                    break;
            }
            // The megaphone icon is drawn over the coloured circle background. A photo still
            // loading for a holder recycled from a tipo 1 row must not replace it.
            Picasso.with(ctx).cancelRequest(viewHolder.imgPromo);
            viewHolder.imgPromo.setImageResource(R.drawable.megaphone);

        }


    }

    @Override
    public int getItemCount() {
        // A null dataset yields an empty list instead of a NullPointerException.
        int ret=0;
        if (mDataset != null)
            ret=mDataset.length;
        return ret;
    }
}
