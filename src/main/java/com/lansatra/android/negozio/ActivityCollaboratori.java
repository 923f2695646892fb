/*
 * Lets a shop owner view, add and remove the collaborators of the shop whose id_vetrina arrives in
 * the launching intent's extras. A persistent listener on vetrine/<id>/collaboratori rebuilds
 * arrayCollaboratori on every change and redraws the list or the empty layout. Scanning a QR code
 * yields a user id; recupera_utente reads that user once and, if the user neither manages nor
 * collaborates with any shop, aggiungi_collaboratore writes both sides of the link in one
 * multi-path update and queues a notification. The operazione field links the add step to the next
 * listener callback, which writes the collabora flag again and resets it to NO_OP. Tapping a list
 * item removes both sides of the link.
 */
package com.lansatra.android.negozio;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansatra.android.QR_Scan_verticale;
import com.lansatra.android.R;
import com.lansatra.android.app.Lansatra;
import com.lansatra.android.tipi.Notifica;
import com.lansatra.android.tipi.TesseraPunti;
import com.lansatra.android.tipi.Utente;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.HashMap;
import java.util.Map;

public class ActivityCollaboratori extends AppCompatActivity
        implements CollaboratoriAdapter.ViewHolder.holderClickListener {

    /**
     * Request code that onActivityResult compares against; only a result carrying this exact code
     * is treated as a finished scan.
     */
    public static final int SCANSIONE = 49374;

    private static String TAG = "ActivityCollaboratori";
    private String firebaseUserID = null;
    /**
     * Built from the intent extras in onCreate; its id_vetrina is part of every database path this
     * activity reads or writes, so it must be set before any listener is attached.
     */
    private TesseraPunti tessera;

    // firebase
    private DatabaseReference mDatabase, mCollaboratori, mCollaboratore;
    private ValueEventListener mCollaboratoriListener;

    private RecyclerView lstCollaboratori;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Stays null when the collaboratori node has no children; refresh_lista relies on that null to
     * choose the empty layout instead of the list.
     */
    private Utente[] arrayCollaboratori;
    private CollaboratoriAdapter adapter;

    private DatabaseReference collaboratoriVetrina;
    private RelativeLayout relativeNoCollaboratori;

    /**
     * Scanned user id, kept in a field because the collaboratori listener reads it later, when it
     * handles the ADD_COLLABORATORE step.
     */
    private String IDcollaboratore;
    private Button btnAggiungi;

    private enum Operazione { LIST, ADD_COLLABORATORE, NO_OP }
    /**
     * Set to ADD_COLLABORATORE by aggiungi_collaboratore and set back to NO_OP by the
     * collaboratori listener after it has written the user's collabora entry. A value left pending
     * is consumed by whichever later snapshot has children.
     */
    private Operazione operazione = Operazione.NO_OP;
    private FloatingActionButton FAB;

    @Override
    public void cliccaCollaboratore(int idCollaboratore, View view) {
        // The tapped row's view tag must hold the Utente to remove; the cast fails for any other
        // tag. The idCollaboratore argument is not used.
        Utente u = (Utente) view.getTag();
        Map<String, Object> childUpdates = new HashMap<>();
        // rimuovo l'utente dai collaboratori della vetrina
        childUpdates.put("vetrine/" + tessera.id_vetrina + "/collaboratori" + "/" + u.uid, null);
        // rimuovo la vetrina dalle vetrine AFFILIATE all'utente collaboratore
        childUpdates.put("utenti/" + u.uid + "/collabora" + "/" + tessera.id_vetrina, null);
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // Both paths go in one updateChildren call, so the shop side and the user side are written
        // together, and a null value deletes the node. The persistent listener then fires and
        // redraws the list without this user.
        mDatabase.updateChildren(childUpdates);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        tessera = new TesseraPunti(extras);
        setContentView(R.layout.collaboratori);

        btnAggiungi = findViewById(R.id.btnAggiungi);
        // Starts a portrait QR scan with the collaborator prompt; the FAB below starts the same
        // scan with the general prompt. Both results reach onActivityResult.
        btnAggiungi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentIntegrator integrator = new IntentIntegrator(ActivityCollaboratori.this);
                integrator.setCaptureActivity(QR_Scan_verticale.class);
                integrator.setPrompt(getString(R.string.testo_scansione_collaboratore));
                integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
                integrator.setCameraId(0);  // Use a specific camera of the device
                integrator.setBeepEnabled(true);
                integrator.setBarcodeImageEnabled(true);
                integrator.setOrientationLocked(true);
                integrator.initiateScan();
            }
        });

        // recupero lista COLLABORATORI
        lstCollaboratori = findViewById(R.id.lstCollaboratori);
        lstCollaboratori.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        lstCollaboratori.setLayoutManager(mLayoutManager);

        // riferimento oggetto noCollaboratori
        relativeNoCollaboratori = findViewById(R.id.relative_no_collaboratori);

        // toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.Collaboratori));
        }

        // Hidden while the shop has no collaborators and shown again by refresh_lista once the
        // list has entries.
        FAB = (FloatingActionButton) findViewById(R.id.FAB);
        FAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentIntegrator integrator = new IntentIntegrator(ActivityCollaboratori.this);
                integrator.setCaptureActivity(QR_Scan_verticale.class);
                integrator.setPrompt(getString(R.string.testo_scansione));
                integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
                integrator.setCameraId(0);  // Use a specific camera of the device
                integrator.setBeepEnabled(true);
                integrator.setBarcodeImageEnabled(true);
                integrator.setOrientationLocked(true);
                integrator.initiateScan();
            }
        });

        firebaseUserID = ((Lansatra) getApplication()).getFirebaseUserID();

        // COSTRUISCO COLLABORATORI.
        mCollaboratoriListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // An existing but empty node and a missing node both give zero children, so both
                // lead to the empty layout.
                if (dataSnapshot.getChildrenCount() > 0) {
                    // Sized from the child count so each child fills one slot in snapshot order;
                    // for example, three children fill indexes 0, 1 and 2.
                    arrayCollaboratori = new Utente[(int) dataSnapshot.getChildrenCount()];
                    int i = 0;
                    for (DataSnapshot clienteSnapshot : dataSnapshot.getChildren()) {
                        arrayCollaboratori[i] = new Utente(clienteSnapshot, clienteSnapshot.getKey());
                        i++;
                    }
                    // This branch runs only in the snapshot that follows an add, and it writes the
                    // shop id under the new collaborator's collabora node.
                    if (operazione == Operazione.ADD_COLLABORATORE) {
                        // aggiorno lista collaboratori per la vetrina
                        // recupero oggetto collabora nell'utente
                        FirebaseDatabase database = FirebaseDatabase.getInstance();
                        mCollaboratore = database.getReference().child("utenti/"
                                + IDcollaboratore + "/collabora/");
                        // IDcollaboratore must still hold the scanned id here, because the path is
                        // built from it.
                        mCollaboratore.child(tessera.id_vetrina).setValue("true");

                        operazione = Operazione.NO_OP;
                    }
                } else {
                    arrayCollaboratori = null;
                }
                // Runs on every snapshot, empty or not, so the screen always matches the latest
                // data.
                refresh_lista();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        mCollaboratori = database.getReference().child("vetrine/"
                + tessera.id_vetrina + "/collaboratori/");
        // addValueEventListener delivers the current value once and then every later change for as
        // long as the listener stays attached; onDestroy removes it.
        mCollaboratori.addValueEventListener(mCollaboratoriListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching here stops snapshots from reaching a destroyed activity and its views.
        mCollaboratori.removeEventListener(mCollaboratoriListener);
    }

    /**
     * Builds a new adapter on each call instead of updating the old one, so the list always shows
     * the latest array in full.
     */
    private void refresh_lista(){
        if (arrayCollaboratori == null) {
            //nessun collaboratore
            relativeNoCollaboratori.setVisibility(View.VISIBLE);
            lstCollaboratori.setVisibility(View.GONE);
            FAB.setVisibility(View.GONE);
        } else {
            //visualizza la lista
            relativeNoCollaboratori.setVisibility(View.GONE);
            lstCollaboratori.setVisibility(View.VISIBLE);

            adapter = new CollaboratoriAdapter(arrayCollaboratori, this, this);
            lstCollaboratori.setAdapter(adapter);
            FAB.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        finish();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == SCANSIONE) {
            // A cancelled or failed scan does nothing.
            if (resultCode == RESULT_OK) {
                // SCAN_RESULT is used directly as the user key in utenti/, with no further checks.
                IDcollaboratore = intent.getStringExtra("SCAN_RESULT");
                recupera_utente(IDcollaboratore);
            }
        }
    }

    /**
     * One-time read of utenti/<IDutente>. A user with a vetrine_gestite or collabora child is
     * refused with an alert. Otherwise the user built from the anagrafica child is added. A node
     * with no children, or with no anagrafica child, does nothing at all.
     */
    private void recupera_utente(final String IDutente) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        mCollaboratore = database.getReference().child("utenti/" + IDutente);
        mCollaboratore.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Utente utente = null;
                // Worked case: a node with children anagrafica and tessere_personali leaves the
                // counter at 0, so the user is added; a node that also has collabora raises the
                // counter to 1, so the alert is shown instead.
                if (dataSnapshot.getChildrenCount() > 0) {
                    int vetrine_affiliate = 0;
                    for (DataSnapshot clienteSnapshot : dataSnapshot.getChildren()) {
                        // Keys not listed here are ignored and do not change the counter.
                        switch (clienteSnapshot.getKey()) {
                            case "vetrine_gestite":
                                vetrine_affiliate++;
                                break;
                            case "collabora":
                                vetrine_affiliate++;
                                break;
                            case "tessere_personali":
                                break;
                            case "anagrafica":
                                utente = new Utente(clienteSnapshot, IDutente);
                                break;
                        }
                    }
                    // verifico che l'utente non sia collabora e possa operare come collaboratore
                    if (vetrine_affiliate == 0) {
                        // l'utente può diventare collaboratore della vetrina
                        if (utente != null) {
                            aggiungi_collaboratore(utente);
                        }
                    } else {
                        // l'utente non può diventare collaboratore della vetrina
                        // comunicare alert all'utente
                        alertNoCollabora();

                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * operazione is set before the write, so the collaboratori snapshot that this write triggers
     * takes the ADD_COLLABORATORE branch.
     */
    private void aggiungi_collaboratore(Utente utente) {
        operazione = Operazione.ADD_COLLABORATORE;

        // aggiungo vetrina alle vetrine AFFILIATE all'utente collaboratore
        Map<String, Object> childUpdates = new HashMap<>();
        // Under the shop the whole user map is stored, while under the user only a true flag keyed
        // by shop id is stored.
        Map<String, Object> postValues = utente.toMap();
        childUpdates.put("vetrine/" + tessera.id_vetrina + "/collaboratori" + "/" + utente.uid,
                postValues);
        childUpdates.put("utenti/" + utente.uid + "/collabora" + "/" + tessera.id_vetrina, true);
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // mDatabase must be assigned here before invia_notifica runs, because invia_notifica
        // builds its path from it.
        mDatabase.updateChildren(childUpdates);

        // creo notifica di collaborazione
        Notifica notifica = new Notifica(tessera.id_vetrina, tessera.nome_vetrina,
                getString(R.string.nuovo_collaboratore),
                getString(R.string.sei_collaboratore) + tessera.nome_vetrina,
                null, 3);
        // The notification is queued right after the link write starts; it does not wait for that
        // write to complete.
        invia_notifica(notifica, utente.uid);
    }

    private void invia_notifica(Notifica notifica, String destinatario) {
        // accodo notifica
        DatabaseReference mDatabaseNotifica = mDatabase.child("utenti/" + destinatario + "/notifiche/");
        // push() creates a new unique child key locally, so each notification gets its own entry
        // and none overwrites an earlier one.
        String key = mDatabaseNotifica.push().getKey();
        Map<String, Object> postValues = notifica.toMap();
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put(key, postValues);
        mDatabaseNotifica.updateChildren(childUpdates);
    }

    /**
     * Shown when the scanned user already manages a shop or collaborates with one; the OK button
     * only closes the dialog.
     */
    public void alertNoCollabora() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.titolo_alert_nocollabora));
        builder.setMessage(getString(R.string.testo_alert_nocollabora));
        builder.setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }
        );
        builder.show();
    }
}
