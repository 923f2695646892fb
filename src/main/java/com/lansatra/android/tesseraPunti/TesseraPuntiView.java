/*
 * Draws a loyalty-card style view: a grid of numbered cells where earned points show as stars,
 * over a background image, colour and description. The constructor inflates the layout and binds
 * the child views. inizializza then stores the cell count, points and colours, and
 * impostaLayoutTessera picks the columns, cell layout and padding before the first adapter is
 * built. Tapping a cell, unless modalita is 1, records a new 1-based selection in newPunti and
 * installs a fresh adapter. The inner adapter reads this view's numPunti and ctx fields directly,
 * so those fields are state shared between the view and its cells.
 */
package com.lansatra.android.tesseraPunti;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansatra.android.R;
import com.squareup.picasso.Picasso;

import java.io.File;

public class TesseraPuntiView extends LinearLayout implements View.OnClickListener{

    private ImageView sfondo;
    private TextView txtTitolo;
    private TextView txtDescrizione;
    private ImageView arrow_demo;

    private Context ctx;

    private GridView grigliaCaselle;

    /**
     * Only the value 1 blocks cell taps; any other value lets a tap change the selection.
     */
    private int modalita=0;

    private int numCaselle;
    private int numPunti;
    /**
     * Stays -1 until the first cell tap. After a tap it holds the tapped position plus one.
     * inizializza builds its adapter with selection 0 but does not reset this field.
     */
    private int newPunti=-1;
    /**
     * Layout resource used for each grid cell. impostaLayoutTessera assigns it, so it must run
     * before any adapter is built from this value.
     */
    private int layoutXmlCella;

    /**
     * Both colour fields hold an index: 0 to 15 selects color_tessera_N, and -1 is a separate
     * case. Other values match no switch case and change nothing.
     */
    private int coloreSfondo;
    private int coloreTessera;

    /**
     * Either the literal "demo", a string containing "http" in any case, a file path, or null.
     */
    String URLimmagine=null;
    String obiettivoTessera=null;

    public TesseraPuntiView(Context context) {
        this(context, null);
    }


    /**
     * Inflating with attachToRoot true makes this LinearLayout the parent of the card layout, so
     * every later lookup finds the children inside it.
     */
    public TesseraPuntiView(final Context ctx, AttributeSet attrs) {
        super(ctx, attrs);

        this.ctx = ctx;

        LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.tesserapunti, this, true);

        sfondo = (ImageView) view.findViewById(R.id.imgBackground);
        txtTitolo = (TextView) view.findViewById(R.id.txtTitolo);
        arrow_demo = (ImageView) view.findViewById(R.id.arrow_demo);
        txtDescrizione = (TextView) view.findViewById(R.id.txtDescrizioneTessera);
        grigliaCaselle = (GridView) view.findViewById(R.id.gridview);
        grigliaCaselle.setVerticalScrollBarEnabled(false);
        grigliaCaselle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // modalita 1: tessera in sola lettura
                if(modalita!=1) {
                    // Position is 0-based, so tapping the third cell (position 2) stores 3.
                    newPunti = position+1;
                    // A new adapter carries the selection into every cell, because each adapter
                    // keeps its own fixed numeroPuntoSelezionato.
                    grigliaCaselle.setAdapter(new TesseraPuntiAdapter(ctx, numPunti,numCaselle, newPunti,layoutXmlCella,coloreTessera,coloreSfondo));
                    grigliaCaselle.invalidate();
                }
            }
        });
    }

    /**
     * Stores the card data, sizes the grid, shows every cell with no selection, then loads the
     * background image and applies the background colour.
     */
    public void inizializza(int numeroCaselle, int punti, String fotoPath, String descrizione1, int coloreBackground, int coloreTessera){
        Log.d("inizializzo","qui");
        numCaselle = numeroCaselle;
        numPunti = punti;
        URLimmagine = fotoPath;

        obiettivoTessera = descrizione1;
        coloreSfondo = coloreBackground;
        this.coloreTessera = coloreTessera;

        // Must come before setAdapter below, because it sets the layoutXmlCella value that the
        // adapter inflates for each cell.
        impostaLayoutTessera(); //imposta il layout in base al numero di caselle

        grigliaCaselle.setAdapter(new TesseraPuntiAdapter(ctx, numPunti, numCaselle,0,layoutXmlCella,coloreTessera,coloreSfondo));
        if(URLimmagine!=null){

            // The source is chosen in order: the bundled drawable for "demo", a URL for any string
            // containing "http" in any case, otherwise a local file. Picasso fit and centerCrop
            // scale the image to fill the ImageView.
            if(URLimmagine.equals("demo")){
                Picasso.with(ctx)
                        .load(R.drawable.shop3)
                        .fit()
                        .centerCrop()
                        .into(sfondo);
            }else{
                if(URLimmagine.toLowerCase().contains("http")){
                    Picasso.with(ctx)
                            .load(URLimmagine)
                            .fit()
                            .centerCrop()
                            .into(sfondo);
                }else{
                    Picasso.with(ctx)
                        .load(new File(URLimmagine))
                        .fit()
                        .centerCrop()
                        .into(sfondo);
                }
            }
        }else{
            // A null path clears any image, which leaves only the background colour set just
            // below.
            sfondo.setImageResource(0);

        }
        txtDescrizione.setText(obiettivoTessera);
        setColoreSfondo(coloreSfondo);
    }

    /**
     * Only stores the count. Because the adapter reads this field directly, the grid shows the new
     * value the next time its cells are rebuilt through getView.
     */
    public void setNumPunti(int numeroNuoviPunti) {

        numPunti = numeroNuoviPunti;
    }

    public int getNumPunti() {
        return numPunti;
    }

    public int getNewPunti() {
        return newPunti;
    }

    /**
     * Replaces only the background image. Unlike inizializza it has no "demo" case, so any string
     * without "http" is loaded as a file path.
     */
    public void setFoto(String newPath){
        this.URLimmagine=newPath;

        if(this.URLimmagine!=null){
            if(URLimmagine.toLowerCase().contains("http")){
                Picasso.with(ctx)
                        .load(URLimmagine)
                        .fit()
                        .centerCrop()
                        .into(sfondo);
            }else{
                Picasso.with(ctx)
                    .load(new File(this.URLimmagine))
                    .fit()
                    .centerCrop()
                    .into(sfondo);
            }
        }else{
            sfondo.setImageDrawable(null);
        }
    }

    /**
     * Supplies one cell per card slot. It renders each cell from the enclosing view's numPunti
     * together with its own selection and colour index.
     */
    public class TesseraPuntiAdapter extends BaseAdapter {

        private Context mContext;
        private int layoutXmlCella;
        private int numeroPuntoSelezionato;
        private int cellaVuotaLayout;
        private int numItems;
        private int screenWidth;
        private int coloreSfondo;
        private int coloreTessera;

        /**
         * The cell count becomes getCount. The layout, selection and colour index are fixed for
         * the life of the adapter.
         */
        public TesseraPuntiAdapter(Context c, int numeroPunti, int numCaselle, int numeroPuntoSelezionato, int layoutXmlCella, int coloreTessera, int coloreSfondo) {
            mContext = c;
            numItems=numCaselle;
            this.layoutXmlCella = layoutXmlCella;
            this.numeroPuntoSelezionato = numeroPuntoSelezionato;
            this.coloreTessera=coloreTessera;
            this.coloreSfondo=coloreSfondo;
        }

        public int getCount() {
            return numItems;
        }

        /**
         * The grid needs only the count and the views; the click handler works from the position
         * alone.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses a recycled cell when the grid offers one. Otherwise it inflates a new cell,
         * caches its child views in a RecordHolder and colours it. Then it shows exactly one of
         * four child views, chosen by position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            RecordHolder holder = null;
            // Colours are applied only when a cell is inflated, since a recycled cell already
            // carries the colours set on it.
            if (convertView == null) {

                convertView = LayoutInflater.from(ctx).inflate(layoutXmlCella, parent, false);

                holder = new RecordHolder();

                holder.cellaPunto = (ImageView) convertView.findViewById(R.id.imgPunto);

                holder.cellaVuota = (TextView) convertView.findViewById(R.id.cellaVuota);
                holder.relativeStella = (RelativeLayout) convertView.findViewById(R.id.relativeStella);
                holder.cellaVuotaPunteggiata = (TextView) convertView.findViewById(R.id.cellaVuotaPunteggiata);
                holder.relativeStellaVuota = (RelativeLayout) convertView.findViewById(R.id.relativeStellaVuota);

                //colori delle celle vuote e dei punteggiati in base al colore della tessera

                switch (coloreTessera){
                    // Colour index N sets the empty-cell text to color_tessera_N and the dotted
                    // cell's background to circle_colorN.
                    case 0:
                        holder.cellaVuota.setTextColor(getResources().getColor(R.color.color_tessera_0));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            holder.cellaVuotaPunteggiata.setBackground(getResources().getDrawable(R.drawable.circle_color0));
                        } else {
                            holder.cellaVuotaPunteggiata.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_color0));
                        }
                        break;
                    case 1:
                        holder.cellaVuota.setTextColor(getResources().getColor(R.color.color_tessera_1));
                        holder.cellaVuotaPunteggiata.setBackground(getResources().getDrawable(R.drawable.circle_color1));
                        break;
                    case 2:
                        holder.cellaVuota.setTextColor(getResources().getColor(R.color.color_tessera_2));
                        holder.cellaVuotaPunteggiata.setBackground(getResources().getDrawable(R.drawable.circle_color2));
                        break;
                    case 3:
                        holder.cellaVuota.setTextColor(getResources().getColor(R.color.color_tessera_3));
                        holder.cellaVuotaPunteggiata.setBackground(getResources().getDrawable(R.drawable.circle_color3));
                        break;
                    case 4:
                        holder.cellaVuota.setTextColor(getResources().getColor(R.color.color_tessera_4));
                        holder.cellaVuotaPunteggiata.setBackground(getResources().getDrawable(R.drawable.circle_color4));
                        break;
                    case 5:
                        holder.cellaVuota.setTextColor(getResources().getColor(R.color.color_tessera_5));
                        holder.cellaVuotaPunteggiata.setBackground(getResources().getDrawable(R.drawable.circle_color5));
                        break;
                    case 6:
                        holder.cellaVuota.setTextColor(getResources().getColor(R.color.color_tessera_6));
                        holder.cellaVuotaPunteggiata.setBackground(getResources().getDrawable(R.drawable.circle_color6));
                        break;
                    case 7:
                        holder.cellaVuota.setTextColor(getResources().getColor(R.color.color_tessera_7));
                        holder.cellaVuotaPunteggiata.setBackground(getResources().getDrawable(R.drawable.circle_color7));
                        break;
                    case 8:
                        holder.cellaVuota.setTextColor(getResources().getColor(R.color.color_tessera_8));
                        holder.cellaVuotaPunteggiata.setBackground(getResources().getDrawable(R.drawable.circle_color8));
                        break;
                    case 9:
                        holder.cellaVuota.setTextColor(getResources().getColor(R.color.color_tessera_9));
                        holder.cellaVuotaPunteggiata.setBackground(getResources().getDrawable(R.drawable.circle_color9));
                        break;
                    case 10:
                        holder.cellaVuota.setTextColor(getResources().getColor(R.color.color_tessera_10));
                        holder.cellaVuotaPunteggiata.setBackground(getResources().getDrawable(R.drawable.circle_color10));
                        break;
                    case 11:
                        holder.cellaVuota.setTextColor(getResources().getColor(R.color.color_tessera_11));
                        holder.cellaVuotaPunteggiata.setBackground(getResources().getDrawable(R.drawable.circle_color11));
                        break;
                    case 12:
                        holder.cellaVuota.setTextColor(getResources().getColor(R.color.color_tessera_12));
                        holder.cellaVuotaPunteggiata.setBackground(getResources().getDrawable(R.drawable.circle_color12));
                        break;
                    case 13:
                        holder.cellaVuota.setTextColor(getResources().getColor(R.color.color_tessera_13));
                        holder.cellaVuotaPunteggiata.setBackground(getResources().getDrawable(R.drawable.circle_color13));
                        break;
                    case 14:
                        holder.cellaVuota.setTextColor(getResources().getColor(R.color.color_tessera_14));
                        holder.cellaVuotaPunteggiata.setBackground(getResources().getDrawable(R.drawable.circle_color14));
                        break;
                    case 15:
                        holder.cellaVuota.setTextColor(getResources().getColor(R.color.color_tessera_15));
                        holder.cellaVuotaPunteggiata.setBackground(getResources().getDrawable(R.drawable.circle_color15));
                        break;
                    // Uses the same resources as index 0, then falls through to default, which
                    // does nothing more.
                    case -1://caso colore nullo
                        holder.cellaVuota.setTextColor(getResources().getColor(R.color.color_tessera_0));
                        holder.cellaVuotaPunteggiata.setBackground(getResources().getDrawable(R.drawable.circle_color0));
                    default: break;
                }

                // The tag lets a recycled cell recover its cached child views without calling
                // findViewById again.
                convertView.setTag(holder);

            } else {
                holder = (RecordHolder) convertView.getTag();
            }

            // With no selection (0), cells below numPunti show a star and the rest show their
            // 1-based number. For example, numPunti 3 stars positions 0 to 2, and position 3 reads
            // "4".
            if(numeroPuntoSelezionato ==0) {
                if(position<numPunti) {
                    holder.cellaVuota.setVisibility(View.GONE);
                    holder.relativeStella.setVisibility(View.VISIBLE);
                    holder.cellaVuotaPunteggiata.setVisibility(View.GONE);
                    holder.relativeStellaVuota.setVisibility(View.GONE);

                }else{
                    holder.cellaVuota.setVisibility(View.VISIBLE);
                    holder.relativeStella.setVisibility(View.GONE);
                    holder.cellaVuotaPunteggiata.setVisibility(View.GONE);
                    holder.relativeStellaVuota.setVisibility(View.GONE);

                    holder.cellaVuota.setText(String.valueOf(position + 1));
                }
            } else {
                // With a selection, cells are compared with both numPunti and the selection.
                // Example with numPunti 3 and selection 5: positions 0 to 2 are stars, 3 and 4 are
                // dotted cells "4" and "5", and 5 onward are plain numbers. With selection 2
                // instead, position 2 shows relativeStellaVuota.
                if(position<numPunti) {
                    if(position< numeroPuntoSelezionato) {
                        holder.cellaVuota.setVisibility(View.GONE);
                        holder.relativeStella.setVisibility(View.VISIBLE);
                        holder.cellaVuotaPunteggiata.setVisibility(View.GONE);
                        holder.relativeStellaVuota.setVisibility(View.GONE);
                    }else{
                        holder.cellaVuota.setVisibility(View.GONE);
                        holder.relativeStella.setVisibility(View.GONE);
                        holder.cellaVuotaPunteggiata.setVisibility(View.GONE);
                        holder.relativeStellaVuota.setVisibility(View.VISIBLE);
                    }
                }else{
                    // Not-yet-earned cells up to the selection show the dotted variant with their
                    // number.
                    if(position< numeroPuntoSelezionato) {
                        holder.cellaVuota.setVisibility(View.GONE);
                        holder.relativeStella.setVisibility(View.GONE);
                        holder.cellaVuotaPunteggiata.setVisibility(View.VISIBLE);
                        holder.relativeStellaVuota.setVisibility(View.GONE);

                        holder.cellaVuotaPunteggiata.setText(String.valueOf(position + 1));
                    }else{
                        holder.cellaVuota.setVisibility(View.VISIBLE);
                        holder.relativeStella.setVisibility(View.GONE);
                        holder.cellaVuotaPunteggiata.setVisibility(View.GONE);
                        holder.relativeStellaVuota.setVisibility(View.GONE);

                        holder.cellaVuota.setText(String.valueOf(position + 1));
                    }
                }
            }

            return convertView;
        }
    }

    /**
     * Derives the grid shape from numCaselle. It also picks the cell layout and cell height in dp,
     * then spreads the leftover height of a 200dp area evenly around and between the rows.
     */
    private void impostaLayoutTessera(){

        float scale = getResources().getDisplayMetrics().density;

        int numeroColonne=0;
        int numeroRighe=0;
        int paddingTop=0;

        // For example, 9 cells give 3 columns and 9/3 = 3 rows. Counts that match no branch, such
        // as 4 or 7, keep the grid's current column setting and leave numeroRighe at 0.
        if(numCaselle==3 || numCaselle==9){
            numeroColonne=3;
            grigliaCaselle.setNumColumns(numeroColonne);
            numeroRighe=numCaselle/numeroColonne;
        }
        else if(numCaselle==12){
            numeroColonne=4;
            grigliaCaselle.setNumColumns(numeroColonne);
            numeroRighe=numCaselle/numeroColonne;
        }
        else if(numCaselle==5 || numCaselle==10){
            numeroColonne=5;
            grigliaCaselle.setNumColumns(numeroColonne);
            numeroRighe=numCaselle/numeroColonne;
        }
        else if(numCaselle>12 && numCaselle<=25){
            numeroColonne=5;
            grigliaCaselle.setNumColumns(numeroColonne);
            // A last row that is not full still counts: 15 gives 3 rows, 13 gives 3 too.
            numeroRighe=(numCaselle+numeroColonne-1)/numeroColonne;
        }
        else if(numCaselle>25){
            // Above 25 the column count is numCaselle/5 and there are always 5 rows. For example,
            // 30 cells give 6 columns and 5 rows.
            numeroColonne=5;
            grigliaCaselle.setNumColumns(numCaselle/numeroColonne);
            numeroRighe=numeroColonne;
        }

        int altezzaCella=0;

        // Fewer than 5 cells use the 60dp layout. From 5 to 24 cells use 48dp, and 25 or more use
        // 36dp.
        if(numCaselle<5) {
            layoutXmlCella = R.layout.tesserapunti_cella24;
            altezzaCella=60;
        }
        else if(numCaselle<25) {
            layoutXmlCella = R.layout.tesserapunti_cella18;
            altezzaCella=48;
        }
        else if(numCaselle>=25) {
            layoutXmlCella = R.layout.tesserapunti_cella12;
            altezzaCella=36;
        }

        int spazioDisponibile=200;
        // Worked example: 9 cells have 3 rows of 48dp, so (200 - 144) / 4 = 14dp. On a density 2
        // screen that is 28 px above, below and between the rows. With numeroRighe 0 the result is
        // the whole 200dp times the density.
        paddingTop=(int)(scale*(spazioDisponibile-(altezzaCella*numeroRighe))/(numeroRighe+1));
        // Setting the padding takes pixels, so the 8 at each side is not scaled by density, unlike
        // paddingTop.
        grigliaCaselle.setPadding(8, paddingTop, 8, paddingTop);
        // A single row has no gap between rows, so only the top and bottom padding apply.
        if(numeroRighe>1) {
            grigliaCaselle.setVerticalSpacing(paddingTop);
        }
    }

    /**
     * Child views of one cell, cached on the cell's tag.
     */
    static class RecordHolder {
        ImageView cellaPunto;

        TextView cellaVuota;
        TextView cellaVuotaPunteggiata;
        RelativeLayout relativeStella;
        RelativeLayout relativeStellaVuota;

    }

    public void setTitolo(String titolo){
    }

    /**
     * Greys the title and description text. Each view is skipped if the layout did not provide it.
     */
    public void setColoreTestoGrigio() {
        if(txtTitolo!=null)
            txtTitolo.setTextColor(getResources().getColor(R.color.half_black));

        if(txtDescrizione!=null)
            txtDescrizione.setTextColor(getResources().getColor(R.color.half_black));

    }

    /**
     * Only stores the index. A later cell tap builds its adapter with this value, but inizializza
     * overwrites it with its own argument.
     */
    public void setColore(int coloreTessera){
        this.coloreTessera = coloreTessera;
        Log.d("colore",""+coloreTessera);
    }

    /**
     * Colours the background of the image view, which shows wherever no image covers it, for
     * example after a null path.
     */
    public void setColoreSfondo(int colore){
        coloreSfondo = colore;
        Log.d("colore_sfondo",""+colore);
        switch (colore){
            case 0: sfondo.setBackgroundColor(getResources().getColor(R.color.color_tessera_0)); break;
            case 1: sfondo.setBackgroundColor(getResources().getColor(R.color.color_tessera_1)); break;
            case 2: sfondo.setBackgroundColor(getResources().getColor(R.color.color_tessera_2)); break;
            case 3: sfondo.setBackgroundColor(getResources().getColor(R.color.color_tessera_3)); break;
            case 4: sfondo.setBackgroundColor(getResources().getColor(R.color.color_tessera_4)); break;
            case 5: sfondo.setBackgroundColor(getResources().getColor(R.color.color_tessera_5)); break;
            case 6: sfondo.setBackgroundColor(getResources().getColor(R.color.color_tessera_6)); break;
            case 7: sfondo.setBackgroundColor(getResources().getColor(R.color.color_tessera_7)); break;
            case 8: sfondo.setBackgroundColor(getResources().getColor(R.color.color_tessera_8)); break;
            case 9: sfondo.setBackgroundColor(getResources().getColor(R.color.color_tessera_9)); break;
            case 10: sfondo.setBackgroundColor(getResources().getColor(R.color.color_tessera_10)); break;
            case 11: sfondo.setBackgroundColor(getResources().getColor(R.color.color_tessera_11)); break;
            case 12: sfondo.setBackgroundColor(getResources().getColor(R.color.color_tessera_12)); break;
            case 13: sfondo.setBackgroundColor(getResources().getColor(R.color.color_tessera_13)); break;
            case 14: sfondo.setBackgroundColor(getResources().getColor(R.color.color_tessera_14)); break;
            case 15: sfondo.setBackgroundColor(getResources().getColor(R.color.color_tessera_15)); break;
            // Index -1 uses a separate colour resource instead of a color_tessera entry.
            case -1: sfondo.setBackgroundColor(getResources().getColor(R.color.sfondoseparatorexx)); break;
            default: break;
        }
    }



    public void setDescrizione(String descrizioneTessera){
        txtDescrizione.setText(descrizioneTessera);
    }

    /**
     * The arrow must be made visible here; blink_arrow_demo only animates its alpha.
     */
    public void visulizza_arrow_demo(){
        arrow_demo.setVisibility(VISIBLE);
    }

    /**
     * Fades from opaque to transparent in 1000 ms and back again in reverse, without end, so each
     * full blink takes 2 seconds.
     */
    public void blink_arrow_demo(){

        Animation mAnimation = new AlphaAnimation(1, 0);
        mAnimation.setDuration(1000);
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setRepeatMode(Animation.REVERSE);
        arrow_demo.startAnimation(mAnimation);

    }

    /**
     * Changes the hint colour, which shows only while the description text is empty.
     */
    public void setColoreDescrizioneRosa(){
        txtDescrizione.setHintTextColor(getResources().getColor(R.color.accentLight));
    }

    public void setColoreDescrizioneGrigio(){
        txtDescrizione.setHintTextColor(getResources().getColor(R.color.sfondoseparatorexx));
    }

    @Override
    public void onClick(View v) {

        v.getId();

    }

    /**
     * Pass 1 to make the card read-only. The value is checked on each tap, so it can be changed at
     * any time.
     */
    public void setModalita(int modalita) {
        this.modalita = modalita;
    }
}
