/*
 * Lists the promotions stored under one shop's "promo" node in the Firebase database, and lets the
 * user open, delete or create them. onCreate builds a TesseraPunti from the intent extras, wires
 * the views and registers a value listener on that node. Each snapshot rebuilds arrayPromo, and
 * refresh_lista then shows either the empty panel or a list backed by a new PromoNegozioAdapter.
 * Row clicks come back through cliccaPromo: a delete asks for confirmation and removes the node,
 * and the listener then redraws the list from the database. Both btnAggiungi and the FAB open
 * MessaggioPromozione_Activity with the shop id, shop name and user id.
 */
package com.lansatra.android.negozio;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansatra.android.R;
import com.lansatra.android.app.Lansatra;
import com.lansatra.android.messaggioPromozione.MessaggioPromozione_Activity;
import com.lansatra.android.messaggioPromozione.PromoDialogFragment;
import com.lansatra.android.tipi.Notifica;
import com.lansatra.android.tipi.Promo;
import com.lansatra.android.tipi.TesseraPunti;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements the adapter's row-click callback, so the adapter calls back into this activity and
 * needs no reference to its views.
 */
public class ActivityPromozioni extends AppCompatActivity implements PromoNegozioAdapter.ViewHolder.holderClickListener {
    private static String TAG = "ActivityPromo";

    private Context ctx;
    private FloatingActionButton FAB;
    private RecyclerView lstPromo;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RelativeLayout relativeNoPromo;
    private Button btnAggiungi;

    private PromoNegozioAdapter adapter;

    private String firebaseUserID = null;
    public static final int SCANSIONE = 49374;

    private enum Operazione {LIST, ADD_COLLABORATORE, NO_OP}

    private Operazione operazione = Operazione.NO_OP;

    private Promo[] arrayPromo;

    private TesseraPunti tessera;
    private DatabaseReference mDatabase;

    private DatabaseReference mPromo;
    private ValueEventListener mPromoListener;


    @Override
    public void cliccaPromo(int posizione, View view) {
        // The case is chosen by which view was tapped, and each branch expects that view's tag to
        // hold the Promo of its row.
        switch (view.getId()) {
            case R.id.imgElimina:
                Promo PROMO = (Promo) view.getTag();
                elimina_promo(PROMO);

                break;
            case R.id.relativePromo:
                // Vedi promo
                PROMO = (Promo) view.getTag();
                showDialogPromo(PROMO);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // tessera must exist before the listener is attached below, because the database path and
        // the extras sent to MessaggioPromozione_Activity both come from its id_vetrina and
        // nome_vetrina.
        tessera = new TesseraPunti(extras);

        ctx = this;

        setContentView(R.layout.promozioni);
        mDatabase = ((Lansatra) this.getApplication()).getDBreference();

        btnAggiungi = (Button) findViewById(R.id.btnAggiungi);
        btnAggiungi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                crea_promo();
            }
        });

        lstPromo = (RecyclerView) findViewById(R.id.lstPromo);
        lstPromo.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        lstPromo.setLayoutManager(mLayoutManager);

        relativeNoPromo = (RelativeLayout) findViewById(R.id.relative_no_collaboratori);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.Promozioni));
        }

        FAB = (FloatingActionButton) findViewById(R.id.FAB);
        FAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent newIntent = new Intent(ctx, MessaggioPromozione_Activity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id_vetrina", tessera.id_vetrina);
                bundle.putString("nome_vetrina", tessera.nome_vetrina);
                bundle.putString("userID", firebaseUserID);
                newIntent.putExtras(bundle);
                startActivity(newIntent);
            }
        });

        // The click handlers above read firebaseUserID when they run, not when they are created,
        // so they see the value set here.
        firebaseUserID = ((Lansatra) getApplication()).getFirebaseUserID();

        // A value listener fires once with the current data and again after every change, until
        // onDestroy removes it. The whole array is rebuilt each time, never patched.
        mPromoListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Rebuild the promo list from the snapshot and update the UI
                if (dataSnapshot.getChildrenCount() > 0) {
                    // The array is sized from the child count and filled in iteration order: a
                    // node with 3 children gives indices 0, 1 and 2.
                    arrayPromo = new Promo[(int) dataSnapshot.getChildrenCount()];
                    int i = 0;
                    for (DataSnapshot promoSnapshot : dataSnapshot.getChildren()) {
                        arrayPromo[i] = new Promo(promoSnapshot);
                        i++;
                    }
                } else {
                    // A null array, not an empty one, marks the no-promotions case that
                    // refresh_lista checks for.
                    arrayPromo = null;
                }
                refresh_lista();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };

        // For an id_vetrina of "abc" this points at "vetrine/abc/promo/", the same node that
        // elimina_promoDB deletes from.
        mPromo = FirebaseDatabase.getInstance().getReference()
                .child("vetrine/" + tessera.id_vetrina + "/promo/");
        mPromo.addValueEventListener(mPromoListener);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching here stops later snapshots from calling refresh_lista on the views of a
        // destroyed activity.
        mPromo.removeEventListener(mPromoListener);
    }


    private void crea_promo() {
        Intent newIntent = new Intent(this, MessaggioPromozione_Activity.class);
        Bundle bundle = new Bundle();
        bundle.putString("id_vetrina", tessera.id_vetrina);
        bundle.putString("nome_vetrina", tessera.nome_vetrina);
        bundle.putString("userID", firebaseUserID);
        newIntent.putExtras(bundle);
        startActivity(newIntent);
    }


    /**
     * A new adapter is built on every refresh, so the list always shows the latest array. The FAB
     * is hidden whenever the list is.
     */
    private void refresh_lista() {
        if (arrayPromo == null) {
            relativeNoPromo.setVisibility(View.VISIBLE);
            lstPromo.setVisibility(View.GONE);
            FAB.setVisibility(View.GONE);
        } else {
            relativeNoPromo.setVisibility(View.GONE);
            lstPromo.setVisibility(View.VISIBLE);
            adapter = new PromoNegozioAdapter(arrayPromo, ActivityPromozioni.this, this);
            lstPromo.setAdapter(adapter);
            FAB.setVisibility(View.VISIBLE);

        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item finishes the activity, including the home-up arrow enabled in onCreate.
        this.finish();
        return true;
    }


    /**
     * push() creates a new unique key on the client, and the notification map is written under it,
     * so each call adds a separate child under the user's notifiche node.
     */
    private void invia_notifica(Notifica notify, String userID) {
        DatabaseReference notifiche_ref = mDatabase.child("utenti/" + userID + "/notifiche/");
        String key = notifiche_ref.push().getKey();
        Map<String, Object> NotifyValues = notify.toMap();
        Map<String, Object> NotifyUpdates = new HashMap<>();
        NotifyUpdates.put(key, NotifyValues);
        notifiche_ref.updateChildren(NotifyUpdates);
    }

    public void showDialogPromo(Promo PROMO) {
        FragmentManager fm = getSupportFragmentManager();
        PromoDialogFragment promoDialogFragment = PromoDialogFragment.newInstance(PROMO);
        promoDialogFragment.show(fm, PromoDialogFragment.TAG);
    }


    /**
     * The delete runs only from the positive button. The negative button just dismisses the
     * dialog.
     */
    public void elimina_promo(final Promo PROMO) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.Elimina_promo_title));
        builder.setMessage(getString(R.string.Elimina_promo_message));
        builder.setPositiveButton(getString(R.string.Elimina), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                elimina_promoDB(PROMO);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    private void elimina_promoDB(Promo PROMO) {
        Map<String, Object> childUpdates = new HashMap<>();
        // A null value in updateChildren deletes the node at that path. The path takes its shop id
        // from the Promo itself, not from tessera.
        childUpdates.put("vetrine/" + PROMO.id_vetrina + "/promo/" + PROMO.id, null);
        ((Lansatra) getApplication()).getDBreference().updateChildren(childUpdates);
    }


}
