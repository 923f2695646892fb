/*
 * Shows a list of users by email and narrows it with a case-insensitive text filter on email or
 * name. customerList holds the full set and customerListFiltered the rows on screen; both point to
 * the same list until a filter is applied. Every bound row carries its Utente as a tag and uses
 * the adapter as its click listener, which passes the tagged user to the callbacks.
 */
package com.lansatra.android.negozio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lansatra.android.R;
import com.lansatra.android.tipi.Utente;

import java.util.ArrayList;

/**
 * One adapter instance is the click listener for every row, so the row's tag is what tells the
 * clicks apart.
 */
public class CustomersAdapter extends RecyclerView.Adapter<CustomersAdapter.ViewHolder> implements View.OnClickListener, Filterable {
    private ArrayList<Utente> customerList;
    private ArrayList<Utente> customerListFiltered;
    private final CustomersAdapterCallbacks callbacks;


    public CustomersAdapter(ArrayList<Utente> customerList, CustomersAdapterCallbacks listener) {
        this.customerList = customerList;
        customerListFiltered = customerList;
        callbacks = listener;
    }


    public interface CustomersAdapterCallbacks {
        void onCustomerClick(Utente clickedUser);
    }


    @Override
    public void onClick(View view) {
        // The tag was set in onBindViewHolder, so it is the user shown on the row at the moment of
        // the tap.
        callbacks.onCustomerClick((Utente) view.getTag());
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Both the query and the fields are lowercased before comparing, so a query "Ann"
                // becomes "ann" and matches a name "Joanna".
                String charString = charSequence.toString().toLowerCase();
                ArrayList<Utente> found;
                if (charString.isEmpty()) {
                    // An empty query restores the full list itself, not a copy, so clearing the
                    // search shows every customer again.
                    found = customerList;
                } else {
                    ArrayList<Utente> filteredList = new ArrayList<>();
                    for (Utente row : customerList) {
                        // se ha trovato la stringa corrispondente nel campo email o nel nome
                        if (row.email.toLowerCase().contains(charString) || row.nome.toLowerCase().contains(charString)) {
                            filteredList.add(row);
                        }
                    }
                    found = filteredList;
                }
                // Filter runs performFiltering on a worker thread, so the shown list is left to
                // publishResults, which sets it on the UI thread before refreshing the view.
                FilterResults filterResults = new FilterResults();
                filterResults.values = found;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                customerListFiltered = (ArrayList<Utente>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtCustomerEmail;
        private final RelativeLayout rowLayout;


        public ViewHolder(View itemView) {
            super(itemView);
            txtCustomerEmail = (TextView) itemView.findViewById(R.id.txtCustomerEmail);
            rowLayout = (RelativeLayout) itemView.findViewById(R.id.customerRow);
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_customer, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Positions index the filtered list, so the row count and contents follow the last
        // published filter result.
        holder.txtCustomerEmail.setText(customerListFiltered.get(position).email);
        holder.rowLayout.setTag(customerListFiltered.get(position));
        // The listener is set again on each bind, because recycled holders are reused for
        // different users.
        holder.rowLayout.setOnClickListener(this);
    }


    @Override
    public int getItemCount() {
        // Guards against a null list, which gives an empty RecyclerView.
        return (customerListFiltered != null) ? customerListFiltered.size() : 0;
    }
}
