package com.lansatra.android.negozio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatra.android.BaseFragment;
import com.lansatra.android.Pagina_Settings;
import com.lansatra.android.R;
import com.lansatra.android.app.Lansatra;
import com.lansatra.android.cliente.ActivityCliente;
import com.lansatra.android.tipi.TesseraPunti;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * This is the collaborator's view of the card: one share row plus a menu with disconnect but no
 * edit or delete. The casts assume the host is ActivityNegozio.
 */
public class FragmentCardsNegozio_Collaboratore extends BaseFragment {

    /**
     * This is the same tag string as FragmentCardsNegozio, so a lookup by this tag matches either
     * fragment.
     */
    public static String TAG = "FragCardsNegozio";

    /**
     * The card given to newInstance, kept in the fragment's arguments so that a fragment the
     * system recreates gets it back.
     */
    private TesseraPunti tessera;
    private TextView txtCollaboratore;

    //SHARE
    private LinearLayout share;

    public static FragmentCardsNegozio_Collaboratore newInstance(TesseraPunti ptessera) {
        FragmentCardsNegozio_Collaboratore fragment = new FragmentCardsNegozio_Collaboratore();
        Bundle args = new Bundle();
        args.putParcelable("tessera", ptessera);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only this fragment's items in the toolbar.
        menu.clear();
        inflater.inflate(R.menu.menu_cards_negozio_collaboratore, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {

            case R.id.action_tessere_personali:

                Intent intento = new Intent(getActivity(), ActivityCliente.class);
                getActivity().startActivity(intento);
                // Finishing the shop activity means Back from the customer screen does not return
                // here.
                getActivity().finish();
                break;


            case R.id.disconnect:

                ((ActivityNegozio)getActivity()).disconnettiCollaboratore();

                break;

            case R.id.action_logout:
                ((ActivityNegozio)getActivity()).logout();
                break;

            case R.id.action_help:
                ((ActivityNegozio)getActivity()).manda_mail_aiuto();

                break;
            case R.id.action_settings:

                startActivity(new Intent(getActivity(), Pagina_Settings.class));

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    // The onCreateView method is called when Fragment should create its View object hierarchy,
    // either dynamically or via XML layout inflation.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        // bind_widgets must run before the label is set. onCreate has read the card from the
        // arguments, since its nome_vetrina is read.
        View view = inflater.inflate(R.layout.card_negozio_collaboratore, parent, false);

        // Abilita la visualizzazione toolbar
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Setta il presente fragment come menu toolbar
        setHasOptionsMenu(true);

        // bind dei widget
        bind_widgets(view);

        // testo del collaboratore con il nome della tessera
        txtCollaboratore.setText(getString(R.string.Collaboratore) + " " + tessera.nome_vetrina);


        // controlla se e' il primo avvio
        SharedPreferences settings = getActivity().getSharedPreferences("your_prefs", Context.MODE_PRIVATE);
        // The "PrimoAvvio" key in "your_prefs" reads 0 until this block stores 1, so the block
        // runs only while the stored value is 0.
        int timesOpened = settings.getInt("PrimoAvvio", 0);

        // se e' il primo avvio
        if (timesOpened == 0) {

            // delay task in the ui thread (attualmente senza azioni)
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                }
            };

            handler.postDelayed(runnable, 1000);

            // SALVIAMO LO STATO DEL PRIMO AVVIO COMPLETATO
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("PrimoAvvio", 1);
            // commit writes synchronously, so the flag is stored before the view is returned.
            editor.commit();
        }

        return view;
    }

    private void bind_widgets(View view) {
        share = (LinearLayout) view.findViewById(R.id.share);
        txtCollaboratore = (TextView) view.findViewById(R.id.txtCollaboratore);

        share.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {


                ((ActivityNegozio)getActivity()).condivisione_tessera_punti(false);


            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tessera = getArguments().getParcelable("tessera");

        // Obtain the shared Tracker instance for app Analytics.
        if (((Lansatra) getActivity().getApplication()).getPlayServicesStatus()) {
            Tracker mTracker = ((Lansatra) getActivity().getApplication()).getTracker(Lansatra.TrackerName.APP_TRACKER);
            // This reports the same screen name as the owner's fragment, so the two are not told
            // apart in analytics.
            mTracker.setScreenName("Cards Negozio Fragment");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

    }



}
