package com.lansatra.android.negozio;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lansatra.android.R;
import com.lansatra.android.tipi.Utente;

/**
 * Lists collaborators by name. The delete icon asks for confirmation before passing the click to
 * the listener.
 */
public class CollaboratoriAdapter extends RecyclerView.Adapter<CollaboratoriAdapter.ViewHolder> {

    /**
     * mDataset is static so that the static ViewHolder can read it. Creating a new adapter
     * replaces it for every existing holder. The holder takes its context from the clicked view.
     */
    private static Utente[] mDataset;
    private Context ctx;
    private View v;
    ViewHolder.holderClickListener click;


    public CollaboratoriAdapter(Utente[] myDataset, Context context, ViewHolder.holderClickListener onClick) {
        mDataset = myDataset;
        ctx = context;
        click = onClick;
    }


    @Override
    public CollaboratoriAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                              int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.riga_elenco_collaboratori, parent, false);
        ViewHolder vh = new ViewHolder(v, viewType, click);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.txtNomeCollaboratore.setText(mDataset[position].nome);
        // The Utente is stored on the delete icon, so the listener can get it back from the view
        // it receives.
        holder.imgElimina.setTag(mDataset[position]);
    }

    @Override
    public int getItemCount() {
        // A null dataset shows as an empty list.
        return mDataset != null ? mDataset.length : 0;
    }

    // Provide a reference to the views for each data item
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imgElimina;
        private TextView txtNomeCollaboratore;
        private holderClickListener listener = null;


        public ViewHolder(View v, int viewType, holderClickListener clickListener) {
            super(v);

            txtNomeCollaboratore = (TextView) itemView.findViewById(R.id.txtNomeCollaboratore);
            imgElimina = (ImageView) itemView.findViewById(R.id.imgElimina);
            imgElimina.setOnClickListener(this);
            listener = clickListener;
        }


        @Override
        public void onClick(View v) {
            // The position is read once, when the icon is clicked, to put the collaborator's name
            // in the message; a row being removed or rebound has none, and the tap is ignored.
            final int posizione = getAdapterPosition();
            if (posizione == RecyclerView.NO_POSITION) {
                return;
            }
            Context ctx = v.getContext();
            // Lancio Pop-Up avviso di grande effetto
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle(ctx.getResources().getString(R.string.cancella_collaboratore_title));
            builder.setMessage(mDataset[posizione].nome + " " + ctx.getResources().getString(R.string.cancella_collaboratore_message));
            builder.setPositiveButton(
                    ctx.getResources().getString(R.string.cancella_collaboratore_rimuovi),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The listener gets the position of the collaborator named in the
                            // message. v is the delete icon, which carries the Utente tag.
                            ViewHolder.this.listener.cliccaCollaboratore(posizione, v);


                        }
                    }
            );
            builder.setNegativeButton(
                    ctx.getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    }
            );
            builder.show();
        }

        public interface holderClickListener {
            public void cliccaCollaboratore(int posizione, View view);
        }
    }

}
