/*
 * Lists the customer's promotions in a vertical RecyclerView, or an empty-state panel when the
 * hosting ActivityCliente returns no promo array. As in the cards page, aggiorna_lista reloads
 * from the activity only while its promo refresh flag is set. The flag is checked in onResume and
 * in onResumeFragment from the parent pager, then cleared. PromoAdapter reports row clicks through
 * cliccaPromo. The delete icon asks for confirmation and then removes the promo under the user's
 * database node. The row body asks the activity to show the promo.
 */
package com.lansatra.android.cliente;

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
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansatra.android.Pagina_Settings;
import com.lansatra.android.R;
import com.lansatra.android.app.Lansatra;
import com.lansatra.android.negozio.ActivityNegozio;
import com.lansatra.android.tipi.Promo;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public class FragmentPromoCliente extends Fragment implements PromoAdapter.ViewHolder.holderClickListener {
    /**
     * Static, so every instance shares it; newInstance and aggiorna_lista both overwrite it.
     */
    private static Promo[] arrayPromo;

    private static String TAG = "fragPromoCliente";

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private PromoAdapter adapter;

    private RelativeLayout relativeNoPromo;

    public static FragmentPromoCliente newInstance(Promo[] dati){
        FragmentPromoCliente fragment = new FragmentPromoCliente();

        arrayPromo = dati;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same analytics gating as the cards page, recording the screen as "Fragment Promo".
        if(((Lansatra)getActivity().getApplication()).getPlayServicesStatus()){
            Tracker mTracker = ((Lansatra)getActivity().getApplication()).getTracker(Lansatra.TrackerName.APP_TRACKER);
            mTracker.setScreenName("Fragment Promo");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promo_cliente, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        setHasOptionsMenu(true);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_promo);

        relativeNoPromo = (RelativeLayout) view.findViewById(R.id.relative_no_promo);

        // Declares that adapter changes do not alter the RecyclerView's own size, so it can skip
        // re-measuring itself.
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Uses the same menu as the cards page, so both tabs offer the same actions.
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
     * Only null selects the empty panel; a zero-length array shows an empty list. Unlike the cards
     * page, no FAB calls are made here.
     */
    public void aggiorna_lista(){
        arrayPromo = ((ActivityCliente)getActivity()).getElencoPromo();
        Log.d("arrayPromo", ""+arrayPromo);
        if(arrayPromo != null) {
            // This fragment is passed as the click listener, so row taps come back through
            // cliccaPromo.
            adapter = new PromoAdapter(arrayPromo, getActivity(), this);
            if (mRecyclerView != null)
                mRecyclerView.setAdapter(adapter);

            relativeNoPromo.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
        else {
            relativeNoPromo.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Empty; it gives the pager a hook for page 1, and leaving the promo page needs no work here.
     */
    public void onPauseFragment(){

    }

    public void onResumeFragment(){

        // The list is rebuilt only when the activity flagged new promos; the flag is then cleared
        // so a later resume skips the rebuild.
        if(((ActivityCliente)getActivity()).getREFRESH_LISTA_PROMO()){
            aggiorna_lista();
            ((ActivityCliente)getActivity()).setREFRESH_LISTA_PROMO(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Same check for when the activity itself resumes; whichever path runs first clears the
        // flag.
        if(((ActivityCliente)getActivity()).getREFRESH_LISTA_PROMO()){
            aggiorna_lista();
            ((ActivityCliente)getActivity()).setREFRESH_LISTA_PROMO(false);
        }
    }

    @Override
    public void cliccaPromo(int pos, View v) {
        // The clicked view's id chooses the action, and the Promo comes from that view's tag.
        // PromoAdapter must therefore tag both imgElimina and relativePromo with their Promo.
        switch (v.getId()){
            case R.id.imgElimina:
                Promo promo = (Promo) (v).getTag();
                nascondi_promo(promo);

                break;
            case R.id.relativePromo:
                Promo promo1 = (Promo) (v).getTag();
                ((ActivityCliente)getActivity()).showDialogPromo(promo1);

                break;
        }
    }

    /**
     * Confirmation only; the positive button triggers the database removal, and the negative
     * listener does nothing so the dialog just closes.
     */
    public void nascondi_promo(final Promo promo){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        /** Setting the title for the alert dialog */
        builder.setTitle(getString(R.string.Nascondi_promo_title));
        String messaggio = getString(R.string.Nascondi_promo_message);
        builder.setMessage(messaggio);
        builder.setPositiveButton(getString(R.string.Nascondi_promo), new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                elimina_promoDB(promo);
            }
        });

        builder.setNegativeButton(getString(R.string.cancel) , new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }

    private void elimina_promoDB(Promo promo){
        // One update path, "utenti/<user id>/promo/<promo id>" mapped to null. For user u1 and
        // promo p9 the key is utenti/u1/promo/p9. A null value in updateChildren removes that
        // node.
        Map<String,Object> deleteUser = new HashMap<>();
        deleteUser.put("utenti/" + ((ActivityCliente)getActivity()).getFirebaseUserID() +
                "/promo/" + promo.id, null);

        ((Lansatra)getActivity().getApplication()).getDBreference()
                .updateChildren(deleteUser);
    }
}
