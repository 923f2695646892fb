/*
 * Shows a dialog that asks for the email address to receive a new-password link, then hands that
 * address to the host activity through onChangePasswordClick. onAttach binds the activity as the
 * listener. onCreateDialog builds the view and wires the send text, which checks the address
 * before passing it on. The dialog's single button only closes the dialog.
 */
package com.lansatra.android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Password dimenticata: chiede l'email a cui mandare il link per una nuova password. The host
 * activity must implement ChangePasswordDialogListener.
 */
public class ChangePasswordFragment extends DialogFragment {

    private TextView txtMail;
    private TextView txtInvia;
    public static String TAG = "changePasswordDialog";

    public interface ChangePasswordDialogListener {
        void onChangePasswordClick(String email);
    }

    ChangePasswordDialogListener mListener;

    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the activity doesn't implement the listener, the cast fails at attach time with a
        // message naming the activity, rather than failing on the first send.
        try {
            mListener = (ChangePasswordDialogListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement ChangePasswordDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.layout_cambio_password, null);
        txtMail = (TextView) v.findViewById(R.id.txt_mail);
        txtInvia = (TextView) v.findViewById(R.id.txtInvia);

        txtInvia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty address or one without '@' keeps the dialog open and shows an error on
                // the field. For example, 'abc' fails and 'a@b' passes.
                if(txtMail.getText().toString().equals("") || !txtMail.getText().toString().contains("@")){
                    txtMail.setError(getString(R.string.errore_mail));
                }
                else{
                    mListener.onChangePasswordClick(txtMail.getText().toString());
                    dismiss();
                }
            }
        });

        builder.setView(v);
        // This is set as the positive button and labelled cancel, but it only dismisses the dialog
        // and never calls the listener.
        builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        return builder.create();
    }
}
