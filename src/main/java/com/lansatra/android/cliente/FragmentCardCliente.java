/*
 * Shows the customer's loyalty cards in a grid, or an empty-state panel with an add-card button
 * when the hosting ActivityCliente has no card array. The grid is rebuilt in aggiorna_lista, which
 * runs from onResume or from onResumeFragment (called by the parent pager) only while the
 * activity's cards-refresh flag is set, and that flag is cleared right after. A tap opens
 * ActivityTessera with the card's bundle. A long press asks for confirmation and then hands the
 * card to the activity for deletion. FAB visibility and several menu actions are delegated to the
 * activity, so the fragment must be hosted by ActivityCliente.
 */
package com.lansatra.android.cliente;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lansatra.android.Pagina_Settings;
import com.lansatra.android.R;
import com.lansatra.android.app.Lansatra;
import com.lansatra.android.negozio.ActivityNegozio;
import com.lansatra.android.tesseraPunti.ActivityTessera;
import com.lansatra.android.tipi.TesseraPunti;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class FragmentCardCliente extends Fragment {

    /**
     * Static, so every instance shares one array: newInstance, setArrayTessere and aggiorna_lista
     * all write the same field.
     */
    private static TesseraPunti[] arrayTessere;

    private static String TAG = "fragCardCliente";

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;

    private GridView mGridView;
    private GridAdapter adapter;
    private FrameLayout frame_scomparsa;

    private boolean REFRESH_LISTA;

    private int vetrinaSelezionata = -1;

    private RelativeLayout relativeNoPreferiti;

    private Button addCard;

    /**
     * The data goes into the shared static field, not into the fragment's arguments, so the
     * returned fragment carries no data of its own.
     */
    public static FragmentCardCliente newInstance(TesseraPunti[] dati){
        FragmentCardCliente fragment = new FragmentCardCliente();

        arrayTessere = dati;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen-view hit is sent only when the Lansatra application reports Play Services as
        // available.
        if(((Lansatra)getActivity().getApplication()).getPlayServicesStatus()){
            Tracker mTracker = ((Lansatra)getActivity().getApplication()).getTracker(Lansatra.TrackerName.APP_TRACKER);
            mTracker.setScreenName("Fragment Preferiti");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_cliente, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        setHasOptionsMenu(true);

        mGridView = (GridView) view.findViewById(R.id.gridcards);

        // The tapped card is read from the cell's tag, a GridAdapter.cardHolder, rather than
        // looked up by position.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TesseraPunti tessera = ((GridAdapter.cardHolder) view.getTag()).tessera;

                // The card's own bundle becomes the intent extras, so ActivityTessera receives
                // that card's fields.
                Bundle b = tessera.getBundle();

                Intent intent = new Intent(getActivity(), ActivityTessera.class);
                intent.putExtras(b);
                getActivity().startActivity(intent);
            }
        });

        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                TesseraPunti tessera = ((GridAdapter.cardHolder) view.getTag()).tessera;
                startDialog(tessera);
                // Returning true consumes the long press, so the item-click listener does not also
                // open the card.
                return true;
            }
        });

        relativeNoPreferiti = (RelativeLayout) view.findViewById(R.id.relative_no_tessere);
        // The grid starts hidden and is shown only when aggiorna_lista gets a non-null card array.
        mGridView.setVisibility(View.GONE);

        addCard = (Button) view.findViewById(R.id.btnStart);
        // The empty-state button opens the same scan screen as the parent's FAB.
        addCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityCliente)getActivity()).show_fragment_scan();
            }
        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by the activity or other fragments, so only
        // menu_cliente_tessere is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_cliente_tessere, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.action_crea_tessera:
                intent = new Intent(getActivity(), ActivityNegozio.class);
                getActivity().startActivity(intent);
                // The customer activity is finished after starting ActivityNegozio, so Back does
                // not return to it.
                getActivity().finish();
                break;
            case R.id.action_help:
                ((ActivityCliente) getActivity()).manda_mail_aiuto();
                break;
            case R.id.action_logout:
                ((ActivityCliente) getActivity()).logout();
                break;
            case R.id.action_settings:
                intent = new Intent(getActivity(), Pagina_Settings.class);
                startActivity(intent);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the shared static array and raises REFRESH_LISTA. aggiorna_lista later replaces the
     * array with the activity's list.
     */
    public void setArrayTessere(TesseraPunti[] arrayTessere){
        this.arrayTessere = arrayTessere;
        REFRESH_LISTA = true;
    }

    /**
     * Only null selects the empty state. A zero-length array still shows the grid and the FAB; for
     * example, 0 cards gives a visible grid with no cells. Null shows the panel and asks the
     * activity to hide the FAB.
     */
    public void aggiorna_lista(){
        arrayTessere = ((ActivityCliente)getActivity()).getElencoTessere();
        Log.d("arraytessere", ""+arrayTessere);
        if(arrayTessere != null) {
            // A new adapter is built on every refresh, over the freshly fetched array with the
            // tesserapunti_item_elenco cell layout.
            adapter = new GridAdapter(getActivity(), R.layout.tesserapunti_item_elenco, arrayTessere);
            if (mGridView != null)
                mGridView.setAdapter(adapter);

            relativeNoPreferiti.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
            ((ActivityCliente)getActivity()).mostra_FAB();
        }
        else {
            relativeNoPreferiti.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
            ((ActivityCliente)getActivity()).nascondi_FAB();
        }
    }

    /**
     * Called by the parent pager when another page is selected; passing false hides the FAB
     * through the activity.
     */
    public void onPauseFragment(){
        ((ActivityCliente)getActivity()).gestione_FAB(false);
    }

    /**
     * Called by the parent pager when this page is selected. The FAB request goes first, then the
     * list is rebuilt only if the activity flagged a change. Clearing the flag stops the next
     * resume from rebuilding again.
     */
    public void onResumeFragment(){
        ((ActivityCliente)getActivity()).gestione_FAB(true);

        if(((ActivityCliente)getActivity()).getREFRESH_LISTA_CARDS()){
            aggiorna_lista();
            ((ActivityCliente)getActivity()).setREFRESH_LISTA_CARDS(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same flag check as onResumeFragment, for when the activity itself resumes. Since the
        // first path to run clears the flag, each raised flag leads to one rebuild.
        if(((ActivityCliente)getActivity()).getREFRESH_LISTA_CARDS()){
            aggiorna_lista();
            ((ActivityCliente) getActivity()).setREFRESH_LISTA_CARDS(false);
        }
    }

    /**
     * Builds a confirmation whose message is elimina_tessera3, a space, the card's nome_vetrina
     * and " ?". Only the positive button asks the activity to delete the card. The negative
     * listener does nothing, so the dialog just closes.
     */
    private void startDialog(final TesseraPunti tessera){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        /** Setting the title for the alert dialog */
        builder.setTitle(getString(R.string.elimina_tessera1));
        String messaggio = getString(R.string.elimina_tessera3) + " " +
                tessera.nome_vetrina +
                " ?";
        builder.setMessage(messaggio);
        builder.setPositiveButton(getString(R.string.Elimina), new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ((ActivityCliente)getActivity()).elimina_tesseraDB(tessera);
            }
        });

        builder.setNegativeButton(getString(R.string.cancel) , new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }
}
