/*
 * Shows a registration form that checks name, email and password in that order. Once all three
 * pass, it hands them to the hosting activity through RegisterDialogListener and dismisses itself.
 * The host must implement that interface, and onAttach fails otherwise. Each failed check marks
 * only the first failing field and keeps the dialog open.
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

public class RegisterDialogFragment extends DialogFragment {

    private TextView txtMail, txtPassword, txtNome;
    private TextView txtRegistra;
    public static String TAG = "registerDialog";
    private static RegisterDialogFragment instance;

    public interface RegisterDialogListener{
        void onRegisterPositiveClick(String email, String password, String nome);
    }

    RegisterDialogListener mListener;

    /**
     * Creates a new fragment on every call and keeps it in the static field.
     */
    public static RegisterDialogFragment newInstance() {
        // Always re-create the instance.
        instance = new RegisterDialogFragment();
        return instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Casts the host activity; a host without the interface throws, with the activity's
            // name in the message.
            mListener = (RegisterDialogListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement RegisterDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setCancelable(false);

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.layout_registrazione, null);
        txtMail = (TextView) v.findViewById(R.id.txt_mail);
        txtPassword = (TextView) v.findViewById(R.id.txt_pwd);
        txtNome = (TextView) v.findViewById(R.id.txtNome);
        txtRegistra = (TextView) v.findViewById(R.id.txtCreaAccount);

        txtRegistra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks stop at the first failure; for example, an empty name hides any email
                // error until the name is filled in.
                if(txtNome.getText().toString().equals("")){
                    txtNome.setError(getString(R.string.errore_nome));
                }
                else if(txtMail.getText().toString().equals("") || !txtMail.getText().toString().contains("@")){
                    txtMail.setError(getString(R.string.errore_mail));
                }
                else if(txtPassword.getText().toString().equals("") || txtPassword.getText().toString().length()<8){
                    txtPassword.setError(getString(R.string.errore_password2));
                }
                else{

                    // The listener's arguments come in the order email, password, name, which
                    // differs from the order of the checks.
                    mListener.onRegisterPositiveClick(txtMail.getText().toString(), txtPassword.getText().toString(), txtNome.getText().toString());

                    dismiss();
                }
            }
        });

        builder.setView(v);
        // Dismisses without calling the listener, so nothing is passed on for registration.
        builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        return builder.create();

    }

}
