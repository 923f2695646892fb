/*
 * Fills RecyclerView rows with a shop's promotions, each showing a title, text and image. The
 * image depends on the promo's tipo: for 1 a photo is loaded through Picasso, for 2 a coloured
 * circle with a megaphone icon is drawn, and for any other value the image is left empty. Every
 * row uses the riga_elenco_promo layout whatever view type is reported. A tap on the row or on its
 * delete icon goes to holderClickListener.cliccaPromo with the adapter position and the tapped
 * view; both views carry the Promo as their tag.
 */
package com.lansatra.android.negozio;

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

public class PromoNegozioAdapter extends RecyclerView.Adapter<PromoNegozioAdapter.ViewHolder>{

    /**
     * These constants are compared with Promo.tipo; tipo 2 has no constant of its own.
     */
    private static final int TIPO_MESSAGGIO = 0;
    private static final int TIPO_VOLANTINO = 1;
    /**
     * Each adapter keeps its own promotions and context.
     */
    private Promo[] mDataset;
    private Context ctx;
    /**
     * The callback is given to every ViewHolder the adapter creates.
     */
    ViewHolder.holderClickListener click;
    private View v;

    @Override
    public int getItemViewType(int position) {

        // Any tipo other than 0, including 2, is reported as TIPO_VOLANTINO.
        if (mDataset[position].tipo == TIPO_MESSAGGIO)
            return TIPO_MESSAGGIO;
        else
            return TIPO_VOLANTINO;

    }

    public PromoNegozioAdapter(Promo[] myDataset, Context context, ViewHolder.holderClickListener callback) {

        // The array is stored as given, so the caller's array is the adapter's data.
        mDataset = myDataset;
        ctx = context;
        click = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;

        v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.riga_elenco_promo, parent, false);

        // The holder is created with viewType 0 whatever viewType was passed in.
        ViewHolder vh = new ViewHolder(v, 0, click);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int posizione) { // popola la riga della promo

        // mDataset is only indexed here, at positions below getItemCount.
        holder.txtTesto.setText(mDataset[posizione].testo);
        holder.txtTitolo.setText(mDataset[posizione].titolo);

        // binding del relative layout promo e delete
        holder.relativePromo.setTag(mDataset[posizione]);
        // The Promo is stored as the tag on both clickable views, so the click callback can get it
        // back with view.getTag().
        holder.imgElimina.setTag(mDataset[posizione]);
        // A recycled row starts without the previous promo's picture or colour.
        holder.imgPromo.setImageDrawable(null);
        // With these reset, a tipo 0 promo ends up with no image at all.
        holder.imgPromo.setBackground(null);

        // a seconda del tipo di promo carica in imageView o la foto o il colore

        // TIPO VOLANTINO
        if (mDataset[posizione].tipo == TIPO_VOLANTINO) {

            // The photo is resized to 200×200, center-cropped and rounded, with a placeholder
            // shown while it loads.
            Picasso.with(ctx).load(mDataset[posizione].foto)
                    .resize(200,200)
                    .centerCrop()
                    .placeholder(R.drawable.ic_camera_placeholder)
                    .transform(new RoundedTransformation(100, 0))
                    .into(holder.imgPromo);
        }

        // TIPO 2 (CON ICONA DEFAULT)
        else if (mDataset[posizione].tipo == 2) {

            // BINDING UI
            // CARICA IL COLORE CORRISPONDENTE

            switch(mDataset[posizione].colore){

                // Colore -1 and 0 both give circle_color0; any value outside -1..15 leaves no
                // background.
                case -1:holder.imgPromo.setBackground(ctx.getResources().getDrawable(R.drawable.circle_color0));break;
                case 0:holder.imgPromo.setBackground(ctx.getResources().getDrawable(R.drawable.circle_color0));break;
                case 1:holder.imgPromo.setBackground(ctx.getResources().getDrawable(R.drawable.circle_color1));break;
                case 2:holder.imgPromo.setBackground(ctx.getResources().getDrawable(R.drawable.circle_color2));break;
                case 3:holder.imgPromo.setBackground(ctx.getResources().getDrawable(R.drawable.circle_color3));break;
                case 4:holder.imgPromo.setBackground(ctx.getResources().getDrawable(R.drawable.circle_color4));break;
                case 5:holder.imgPromo.setBackground(ctx.getResources().getDrawable(R.drawable.circle_color5));break;
                case 6:holder.imgPromo.setBackground(ctx.getResources().getDrawable(R.drawable.circle_color6));break;
                case 7:holder.imgPromo.setBackground(ctx.getResources().getDrawable(R.drawable.circle_color7));break;
                case 8:holder.imgPromo.setBackground(ctx.getResources().getDrawable(R.drawable.circle_color8));break;
                case 9:holder.imgPromo.setBackground(ctx.getResources().getDrawable(R.drawable.circle_color9));break;
                case 10:holder.imgPromo.setBackground(ctx.getResources().getDrawable(R.drawable.circle_color10));break;
                case 11:holder.imgPromo.setBackground(ctx.getResources().getDrawable(R.drawable.circle_color11));break;
                case 12:holder.imgPromo.setBackground(ctx.getResources().getDrawable(R.drawable.circle_color12));break;
                case 13:holder.imgPromo.setBackground(ctx.getResources().getDrawable(R.drawable.circle_color13));break;
                case 14:holder.imgPromo.setBackground(ctx.getResources().getDrawable(R.drawable.circle_color14));break;
                case 15:holder.imgPromo.setBackground(ctx.getResources().getDrawable(R.drawable.circle_color15));break;
            }
            // The megaphone is drawn as the image over the coloured circle set as the background.
            holder.imgPromo.setImageResource(R.drawable.megaphone);
        }
    }

    @Override
    public int getItemCount() {
        // A null dataset gives zero rows, so no bind or view-type lookup runs on it.
        if (mDataset != null)
            return mDataset.length;
        else
            return 0;
    }

    // VIEW HOLDER DELLA RIGA PROMO
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        // View -> ViewHolder

        private holderClickListener listener = null;

        // DEFINIZIONE DELLE VISTE INTERNE
        private RelativeLayout relativePromo;

        private TextView txtTitolo;
        private TextView txtTesto;
        private ImageView imgPromo;
        private ImageView imgElimina;
        private ImageView imgPin;

        /**
         * Binds the row's views once per holder and routes taps on the delete icon and on the row
         * to the same onClick.
         */
        public ViewHolder(View v, int viewType, holderClickListener c) {

            super(v);

            // DICHIARAZIONE DELLE VIEW CHE FUNGONO DA BUTTONS
            relativePromo = (RelativeLayout) v.findViewById(R.id.relativePromo);
            txtTitolo = (TextView) v.findViewById(R.id.txtTitolo);
            txtTesto = (TextView) v.findViewById(R.id.txtTesto);
            imgPromo = (ImageView) v.findViewById(R.id.imgPromo);
            imgElimina = (ImageView) v.findViewById(R.id.imgElimina);

            // Both views share one handler; the listener tells them apart by the view it receives.
            imgElimina.setOnClickListener(this);
            relativePromo.setOnClickListener(this);

            listener = c;
        }

        public interface holderClickListener{

            void cliccaPromo(int posizione, View view);

        }

        /**
         * getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a row is being removed, so
         * the listener must allow for it.
         */
        @Override
        public void onClick(View v) { listener.cliccaPromo(getAdapterPosition(), v); }
    }
}
