/*
 * Shows the shop owner's card dashboard, with counts of customers, collaborators and promotions,
 * and opens the screens behind them. newInstance puts the card into the fragment's arguments, and
 * onCreate reads it back and sends an analytics screen view. onCreateView inflates the layout,
 * sets up the action bar and options menu, and calls bind_widgets, which wires the click handlers
 * and zeroes the counters. onResume then fills the counters from the host activity each time the
 * fragment comes back. The host must be an ActivityNegozio that is also an AppCompatActivity,
 * since both are cast to without a check.
 */
package com.lansatra.android.negozio;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatra.android.BaseFragment;
import com.lansatra.android.Pagina_Settings;
import com.lansatra.android.R;
import com.lansatra.android.ShowCaseVerticale;
import com.lansatra.android.app.Lansatra;
import com.lansatra.android.cliente.ActivityCliente;
import com.lansatra.android.tesseraPunti.TesseraPunti_Activity2;
import com.lansatra.android.tipi.TesseraPunti;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Fragment per le tessere (cards) del negoziante
 */
public class FragmentCardsNegozio extends BaseFragment {

    public static String TAG = "FragCardsNegozio";
    public static final int PERMESSO_STORAGE = 3;
    /**
     * The card given to newInstance, kept in the fragment's arguments so that a fragment the
     * system recreates gets it back.
     */
    private TesseraPunti tessera;
    private Button btnPromozione;

    private LinearLayout linearCollaboratori;
    private LinearLayout linearPromozioni;
    private TextView numClienti;
    private TextView numCollaboratori;
    private TextView numPromo;

    private LinearLayout share;
    private LinearLayout linearClient, linearMain;
    private int menuitem;
    private View mainView;
    private View viewdemo;
    private ScrollView scrollView;
    private String DEEP_LINK_URL;
    private String IDNegoziante;
    private ImageView imageFB;


    /**
     * The card is stored under the key "tessera", and onCreate reads it back under the same key,
     * so the two must match.
     */
    public static FragmentCardsNegozio newInstance(TesseraPunti ptessera) {
        FragmentCardsNegozio fragment = new FragmentCardsNegozio();
        Bundle args = new Bundle();
        args.putParcelable("tessera", ptessera);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first, so only this fragment's shop-owner items appear, not items
        // left by the activity or an earlier fragment.
        menu.clear();
        inflater.inflate(R.menu.menu_cards_negozio, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handled items still fall through to super.onOptionsItemSelected, so the method returns
        // super's result for every item.
        switch (item.getItemId()) {
            case R.id.action_tessere_personali:
                menuitem = R.id.action_tessere_personali;
                Intent intento = new Intent(getActivity(), ActivityCliente.class);
                getActivity().startActivity(intento);
                // The shop screen is finished after the customer screen starts, so Back does not
                // return to it.
                getActivity().finish();
                break;

            case R.id.edit:

                Intent intent = new Intent(getActivity(), TesseraPunti_Activity2.class);

                Bundle bundle = new Bundle();
                // Casting to ActivityNegozio throws ClassCastException if the fragment is hosted
                // by any other activity.
                bundle.putString("userID", ((ActivityNegozio) getActivity()).getFirebaseUserID());
                // These extras come from the card passed to newInstance. The collaborators
                // and promotions screens instead take Lansatra's global card bundle. The expiry
                // travels as a long and the other numbers as int.
                bundle.putString("id_tessera", tessera.id);
                bundle.putString("id_vetrina", tessera.id_vetrina);
                bundle.putString("nome_vetrina", tessera.nome_vetrina);
                bundle.putString("indirizzo", tessera.indirizzo);
                bundle.putString("telefono", tessera.telefono);
                bundle.putString("foto", tessera.foto);
                bundle.putString("logo", tessera.logo);
                bundle.putString("obiettivo", tessera.obiettivo);
                bundle.putInt("max_punti", tessera.max_punti);
                bundle.putInt("colore1", tessera.colore1);
                bundle.putInt("colore2", tessera.colore2);
                // The expiry is sent under "scadenza", not the field's own name, so the receiving
                // screen must read that key.
                bundle.putLong("scadenza", tessera.data_scadenza);
                bundle.putLong("data_creazione", tessera.data_creazione);

                intent.putExtras(bundle);


                getActivity().startActivity(intent);

                break;

            case R.id.come_funziona:

                Intent showcase_intent = new Intent(getActivity(), ShowCaseVerticale.class);

                getActivity().startActivity(showcase_intent);


                break;

            case R.id.delete:

                ((ActivityNegozio) getActivity()).cancellaTessera();

                break;

            case R.id.action_collaboratore:

                apri_collaboratori();

                break;

            case R.id.action_logout:
                ((ActivityNegozio) getActivity()).logout();
                break;

            case R.id.action_help:
                ((ActivityNegozio) getActivity()).manda_mail_aiuto();

                break;

            case R.id.action_settings:

                startActivity(new Intent(getActivity(), Pagina_Settings.class));

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Runs after onCreateView, so the counter TextViews are already bound here.
        super.onResume();

        // UI update

        numClienti.setText(Integer.toString(((ActivityNegozio) getActivity()).getNumClienti()));
        // This replaces both the "0" from bind_widgets and the array length from
        // refresh_collaboratori with the host's getter each time the fragment resumes.
        numCollaboratori.setText(Integer.toString(((ActivityNegozio) getActivity()).getNumCollaboratori()));
        numPromo.setText(Integer.toString(((ActivityNegozio) getActivity()).getNumPromo()));

    }


    // The onCreateView method is called when Fragment should create its View object hierarchy,
    // either dynamically or via XML layout inflation.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the parent
        // itself.
        View view = inflater.inflate(R.layout.card_negozio, parent, false);

        // Abilita la visualizzazione toolbar
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Setta il presente fragment come menu toolbar
        setHasOptionsMenu(true);

        // bind dei widget
        viewdemo = view;

        // Must run before onResume, which writes to the TextViews bound here.
        bind_widgets(view);


        return view;
    }


    private void bind_widgets(View view) {

        // Each id must exist in card_negozio, or the setOnClickListener calls below throw
        // NullPointerException.
        share = (LinearLayout) view.findViewById(R.id.share);
        btnPromozione = (Button) view.findViewById(R.id.BTNpromozione);

        linearClient = (LinearLayout) view.findViewById(R.id.layoutClienti);
        linearCollaboratori = (LinearLayout) view.findViewById(R.id.layoutCollaboratori);
        linearPromozioni = (LinearLayout) view.findViewById(R.id.layoutPromozioni);
        numClienti = (TextView) view.findViewById(R.id.txtClienti);
        numCollaboratori = (TextView) view.findViewById(R.id.txtNumCollaboratori);
        numPromo = (TextView) view.findViewById(R.id.txtPromo);
        linearMain = (LinearLayout) view.findViewById(R.id.linearMain);
        imageFB = (ImageView) view.findViewById(R.id.imageFacebook);

        // Called only after numCollaboratori is bound, because it writes to that view.
        refresh_collaboratori();

        btnPromozione.setOnClickListener(v -> {

            // Opens the same promotions screen as apri_promozioni, with extras from the global
            // card bundle.
            Bundle bundle = Lansatra.getInstance().getTesseraGlobal().getBundle();

            Intent intent = new Intent(getActivity(), ActivityPromozioni.class);
            intent.putExtras(bundle);
            startActivity(intent);

        });

        // Sharing and the Facebook image call the same host method, and the boolean flag is the
        // only difference between them.
        share.setOnClickListener(v -> ((ActivityNegozio) getActivity()).condivisione_tessera_punti(false));

        imageFB.setOnClickListener(v -> ((ActivityNegozio) getActivity()).condivisione_tessera_punti(true));

        // reset num clienti e promo
        numPromo.setText("0");
        // The counters show 0 until onResume loads the real values.
        numClienti.setText("0");


        // on click in linear
        linearClient.setOnClickListener(v -> startCustomerActivity());

        linearCollaboratori.setOnClickListener(v -> apri_collaboratori());

        linearPromozioni.setOnClickListener(v -> apri_promozioni());
    }


    /**
     * Shows the length of the host's collaborator array, for example "3" for three entries, or "0"
     * when the array is null.
     */
    private void refresh_collaboratori() {
        // UI update
        if (((ActivityNegozio) getActivity()).arrayCollaboratori != null)
            numCollaboratori.setText(((ActivityNegozio) getActivity()).arrayCollaboratori.length + "");
        else
            numCollaboratori.setText("0");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created through newInstance, or recreated by the system with its
        // arguments; with no arguments, getArguments returns null and this line throws.
        tessera = getArguments().getParcelable("tessera");

        // Obtain the shared Tracker instance for app Analytics.
        if (((Lansatra) getActivity().getApplication()).getPlayServicesStatus()) {
            // The tracker is used only when the application reports Play Services as available, so
            // no hit is sent otherwise.
            Tracker mTracker = ((Lansatra) getActivity().getApplication()).getTracker(Lansatra.TrackerName.APP_TRACKER);
            mTracker.setScreenName("Cards Negozio Fragment");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

    }

    private void apri_collaboratori() {

        // The extras come from Lansatra's global card, not from the card of this fragment.
        Bundle bundle = Lansatra.getInstance().getTesseraGlobal().getBundle();

        Intent intent = new Intent(getActivity(), ActivityCollaboratori.class);
        intent.putExtras(bundle);
        startActivity(intent);


    }

    /**
     * Works like apri_collaboratori but opens the promotions screen, with extras from the same
     * global card bundle.
     */
    private void apri_promozioni() {


        Bundle bundle = Lansatra.getInstance().getTesseraGlobal().getBundle();

        Intent intent = new Intent(getActivity(), ActivityPromozioni.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    //launch customer
    private void startCustomerActivity() {
        // Starts the customers screen with no extras.
        startActivity(new Intent(getActivity(), ActivityCustomers.class));
    }

}
