/*
 * A fragment with an introductory layout that lets the user start creating a card or open a help
 * showcase, plus its own options menu. The host must be an ActivityNegozio with a support action
 * bar, since the code casts getActivity() to both types. The start button opens
 * TesseraPunti_Activity2 with the user id and a null card id, through the activity, so the result
 * goes to ActivityNegozio under CREA_UPDATE. onCreate reports a "Cards Tutorial" screen view to
 * Analytics only when Play Services are available.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatra.android.BaseFragment;
import com.lansatra.android.Pagina_Settings;
import com.lansatra.android.R;
import com.lansatra.android.ShowCaseVerticale;
import com.lansatra.android.app.Lansatra;
import com.lansatra.android.cliente.ActivityCliente;
import com.lansatra.android.tesseraPunti.TesseraPunti_Activity2;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class FragmentCardTutorial extends BaseFragment {

    public static String TAG = "FragCardTutorial";

    public static FragmentCardTutorial newInstance() {
        FragmentCardTutorial fragment = new FragmentCardTutorial();
        return fragment;
    }


    public FragmentCardTutorial() {
        // Required empty public constructor
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes any items already in the menu, so only this fragment's menu is
        // shown.
        menu.clear();
        inflater.inflate(R.menu.menu_cards_negozio_tutorial, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Help, logout and collaborator scanning are handled by the host activity through casts,
        // so this fragment only works inside an ActivityNegozio.
        switch (item.getItemId()) {
            case R.id.action_help:
                ((ActivityNegozio) getActivity()).manda_mail_aiuto();
                break;
            case R.id.action_settings:
                Intent intent1 = new Intent(getActivity(), Pagina_Settings.class);
                startActivity(intent1);
                break;
            case R.id.action_logout:
                ((ActivityNegozio) getActivity()).logout();
                break;
            case R.id.action_collabora:
                ((ActivityNegozio) getActivity()).show_fragment_scan_collaboratore();
                break;
            case R.id.action_tessere_personali:
                Intent intent = new Intent(getActivity(), ActivityCliente.class);
                getActivity().startActivity(intent);
                // The shop activity finishes after launching ActivityCliente, so going back does
                // not return to it.
                getActivity().finish();
                break;
            case R.id.come_funziona:
                Intent newIntent = new Intent(getActivity(), ShowCaseVerticale.class);
                getActivity().startActivity(newIntent);
                break;
            default:
                break;
        }

        // Handled items still return the base class result, not true.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.no_cards_tutorial, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be invoked.
        setHasOptionsMenu(true);
        TextView txtHelp = (TextView) view.findViewById(R.id.come_funziona);
        Button btnStart = (Button) view.findViewById(R.id.btnStart);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(FragmentCardTutorial.this.getActivity(), TesseraPunti_Activity2.class);
                Bundle bundle = new Bundle();
                String firebaseUserID = ((ActivityNegozio) getActivity()).getFirebaseUserID();
                bundle.putString("userID", firebaseUserID);
                // The id_tessera key is always put in the bundle, holding null, so the extras
                // carry no existing card id.
                bundle.putString("id_tessera", null);
                newIntent.putExtras(bundle);
                // The host activity starts this with request code CREA_UPDATE, so the result arrives
                // in the activity's onActivityResult, not in this fragment's.
                FragmentCardTutorial.this.getActivity().startActivityForResult(newIntent, ActivityNegozio.CREA_UPDATE);
            }
        });

        txtHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(getActivity(), ShowCaseVerticale.class);
                FragmentCardTutorial.this.getActivity().startActivity(newIntent);
            }
        });
        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Lansatra thisApp = (Lansatra) this.getActivity().getApplication();

        // The tracker is used only when the app reports Play Services as available, so the screen
        // view is skipped otherwise.
        if (thisApp.getPlayServicesStatus()) {
            Tracker mTracker = thisApp.getTracker(
                    Lansatra.TrackerName.APP_TRACKER);
            mTracker.setScreenName("Cards Tutorial");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }


}
