/*
 * Shows the current shop's customers in a list sorted by name, taken from the path DatabaseHelper
 * gives, and lets the shop owner edit a customer's points. A child listener inserts each new
 * customer at its sorted position and removes deleted ones; the search view filters the same
 * adapter. Tapping a customer saves them in selectedUser and reads their card once, then opens
 * TesseraDialogFragment in modify mode. Confirming the dialog records the point change in
 * deltaPoints and cardReset, writes it through DatabaseHelper.updateCustomerPoints, and shows a
 * toast from the completion or failure callback.
 */
package com.lansatra.android.negozio;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansatra.android.R;
import com.lansatra.android.firebase.DatabaseHelper;
import com.lansatra.android.tesseraPunti.TesseraDialogFragment;
import com.lansatra.android.tipi.TesseraPunti;
import com.lansatra.android.tipi.Utente;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class ActivityCustomers extends AppCompatActivity
        implements CustomersAdapter.CustomersAdapterCallbacks,
        TesseraDialogFragment.TesseraDialogListener {

    private DatabaseReference mCustomersRef;
    /**
     * The adapter holds this same list, so each change to it must be followed by the matching
     * notifyItem call, or the view goes out of sync.
     */
    private ArrayList<Utente> customerList;
    private CustomersAdapter adapter;
    /**
     * Set by onCustomerClick and read when the card dialog opens and when it is confirmed;
     * onResume clears it unless a card dialog is still showing.
     */
    private Utente selectedUser;
    /**
     * New balance minus old balance, so a drop in points gives a negative value.
     */
    private int deltaPoints = 0;
    private boolean cardReset = false;

    // Views //
    private RelativeLayout relativeNoCustomers;
    private MenuItem searchMenuItem;

    // Listeners and Callbacks //
    private final ChildEventListener mCustomerListener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String prevChildKey) {
            // A customer exists now, so the "No Customers" layout is hidden
            setNoCustomersLayoutVisibility(false);

            Utente newCustomer = new Utente(dataSnapshot,dataSnapshot.getKey());
            // With an empty list there is nothing to compare, so the customer goes straight to
            // index 0.
            if (customerList.isEmpty()) {
                customerList.add(newCustomer);
                adapter.notifyItemInserted(0);
            } else {
                // Worked case: with [Anna, Carlo] and new Bruno, Anna does not compare lower, so i
                // becomes 1; Carlo does compare lower, so Bruno is inserted at index 1. If no
                // entry compares lower, i reaches the list size and the customer is appended.
                int i = 0;
                for (Utente existingCustomer : customerList) {
                    if (existingCustomer.compare(newCustomer, existingCustomer) < 0) { // compare alphabetically (ascending)
                        customerList.add(i, newCustomer);
                        adapter.notifyItemInserted(i);
                        return;
                    } else {
                        i++;
                        if (i == customerList.size()) { // newCustomer alphabetically greater than all existing customers
                            customerList.add(newCustomer); // tack them on the end
                            adapter.notifyItemInserted(i);
                            return; // stop iterating: the list has just been modified
                        }
                    }
                }
            }
        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String prevChildKey) { }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
            Utente removedCustomer = new Utente(dataSnapshot,dataSnapshot.getKey());
            // The lookup uses Utente's equals on an object rebuilt from the removed snapshot; if
            // no entry matches, the list is left unchanged.
            int index = customerList.indexOf(removedCustomer);
            if (index != -1) {
                customerList.remove(index);
                adapter.notifyItemRemoved(index);
            }
            // Runs whether or not an entry was removed, so that an empty list brings back the "No
            // Customers" layout.
            setNoCustomersLayoutVisibility(customerList.isEmpty());
        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String prevChildKey) { }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
            showToast(databaseError.getMessage());
        }
    };

    /**
     * One-time read of the tapped customer's card. A found card opens the edit dialog; a missing
     * card only shows a toast.
     */
    private final ValueEventListener getCustomerCard = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            if (dataSnapshot.exists()) {
                TesseraPunti tessera = new TesseraPunti(dataSnapshot);

                FragmentManager fragmentManager = getSupportFragmentManager();
                TesseraDialogFragment tFragment =
                        TesseraDialogFragment.newInstance(tessera, TesseraDialogFragment.CardMode.MODIFICA, selectedUser.email);
                tFragment.show(fragmentManager, TesseraDialogFragment.TAG);
            } else {
                showToast("Customer not found!");
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
            showToast(databaseError.getMessage());
        }
    };

    private final OnCompleteListener onPointsAssigned = task -> {
        // cardReset and deltaPoints are set in onDialogPositiveClick before the update starts, so
        // the toast reports the values of that update. A failed update is reported by
        // onPointsError alone.
        if (!task.isSuccessful()) {
            return;
        }
        if (cardReset) {
            showToast(getString(R.string.Notifica3a));
        } else {
            showToast(getString(R.string.Punti_aggiunti_0) + " " + deltaPoints + " "
                    + getString(R.string.Punti_aggiunti_2));
        }
    };

    /**
     * The database error text is put into the error_points string resource for the toast.
     */
    private final OnFailureListener onPointsError = e ->
            showToast(getString(R.string.error_points, e.getMessage()));
    // End Listeners and Callbacks//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customerList = new ArrayList<>();
        // The adapter is built around the empty list before the listener is attached, so the first
        // onChildAdded calls already have an adapter to notify.
        adapter = new CustomersAdapter(customerList, this);

        // Set up UI
        setContentView(R.layout.layout_customer_list);

        // RecyclerView
        RecyclerView customerListView = findViewById(R.id.lstCustomers);
        customerListView.setHasFixedSize(true);
        customerListView.setAdapter(adapter);
        customerListView.setLayoutManager(new LinearLayoutManager(this));

        relativeNoCustomers = findViewById(R.id.relative_no_customers);

        Toolbar toolbar = findViewById(com.lansatra.android.R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            //noinspection ConstantConditions
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(com.lansatra.android.R.string.your_customers));
        }

        // set up database ref
        mCustomersRef = FirebaseDatabase.getInstance().getReference().child(DatabaseHelper.getPathToShopCustomers());
        // Attached once per activity instance and detached in onDestroy.
        mCustomersRef.addChildEventListener(mCustomerListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_customers, menu);
        // Kept so that onCustomerClick can tell whether the menu, with its search view, has been
        // created.
        searchMenuItem = menu.findItem(R.id.app_bar_search); // store for later use

        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.app_bar_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Lets the expanded search field take the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter recycler view when query submitted
                adapter.getFilter().filter(query);
                // Both callbacks send each query to the adapter's filter and return false, so the
                // SearchView also runs its default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when text is changed
                adapter.getFilter().filter(query);
                return false;
            }
        });
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A card dialog still open on return needs its customer when it is confirmed.
        if (getSupportFragmentManager().findFragmentByTag(TesseraDialogFragment.TAG) == null) {
            selectedUser = null;
        }
        // deltaPoints is cleared on every resume, whatever the dialog state.
        deltaPoints = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the same listener instance attached in onCreate.
        mCustomersRef.removeEventListener(mCustomerListener);
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private void setNoCustomersLayoutVisibility(boolean areNoCustomers) {
        if (areNoCustomers && relativeNoCustomers.getVisibility() != View.VISIBLE) {
            relativeNoCustomers.setVisibility(View.VISIBLE);
        } else {
            relativeNoCustomers.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCustomerClick(Utente user) {
        selectedUser = user; // Save this; used by other methods and needed to set up dialog
        cardReset = false; // reset flag
        deltaPoints = 0; // reset delta
        // Query DB to get user's customer card
        FirebaseDatabase.getInstance()
                .getReference()
                .child(DatabaseHelper.getPathToCustomerCard(user.uid))
                .addListenerForSingleValueEvent(getCustomerCard);
        // searchMenuItem is null until the options menu has been created; in that case the
        // keyboard is not hidden.
        if (searchMenuItem != null) {
            hideKeyboard(); // hide keyboard if applicable (if search results present)
        }
    }

    @Override
    public void onDialogPositiveClick(int oldPointsBalance, int newPointsBalance) {
        // Worked case: a change from 10 to 15 gives deltaPoints 5 and cardReset false, while a
        // change from 12 to 0 gives -12 and cardReset true, which selects the reset toast.
        deltaPoints = newPointsBalance - oldPointsBalance;
        cardReset = newPointsBalance == 0;
        // selectedUser must still be set here, which is why onResume keeps it while the card
        // dialog is showing.
        DatabaseHelper.updateCustomerPoints(this, selectedUser.uid,
                oldPointsBalance, newPointsBalance, onPointsAssigned, onPointsError);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        finish();
        return true;
    }

    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        // getCurrentFocus returns null when no view has focus, so a new View supplies the window
        // token instead.
        if (v == null) v = new View(this);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
