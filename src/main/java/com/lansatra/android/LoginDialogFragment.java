/*
 * Shows a modal login form that pre-fills the last typed email from the "your_prefs" preferences,
 * checks email and password, and hands valid credentials to the hosting activity through
 * LoginDialogListener before dismissing itself. The host activity must implement that interface,
 * which is checked when the fragment attaches. Two links replace this dialog with a
 * RegisterDialogFragment and one replaces it with a ChangePasswordFragment. Each replacement is
 * shown on the activity's fragment manager before this dialog is dismissed. The saved email key is
 * rewritten on every login tap, so the stored value follows the latest attempt.
 */
package com.lansatra.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class LoginDialogFragment extends DialogFragment {

    public static String TAG = "loginDialog";
    /**
     * Overwritten by every newInstance call, so it holds only the most recently created fragment.
     */
    private static LoginDialogFragment instance;

    private TextView txtLogin, nonRegistrato;
    private TextView txtMail, txtPassword, passwordDiimenticata;
    private TextView registraUtente;
    private SharedPreferences sp;
    private String mail_salvata;

    final Handler handler = new Handler();

    public interface LoginDialogListener {
        void onLoginPositiveClick(String email, String password);
    }

    /**
     * Set in onAttach; the login click handler calls it only once both fields pass their checks.
     */
    LoginDialogListener mListener;

    /**
     * Builds a fresh fragment on each call, so callers never receive a dialog that was shown
     * before.
     */
    public static LoginDialogFragment newInstance() {
        // Always re-create the instance.
        instance = new LoginDialogFragment();
        return instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity is cast, not the passed context; a host without the interface
            // fails here with a message naming the activity.
            mListener = (LoginDialogListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement LoginDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        sp = getActivity().getSharedPreferences("your_prefs", Activity.MODE_PRIVATE);
        // Gives an empty string when no email was ever saved, which leaves the email field
        // unfilled below.
        mail_salvata = sp.getString("Mail_Salvata", "");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.layout_user_password, null);
        passwordDiimenticata = (TextView) v.findViewById(R.id.password_dimenticata);
        nonRegistrato = (TextView) v.findViewById(R.id.non_registrato);
        txtMail = (TextView) v.findViewById(R.id.txt_mail);
        txtPassword = (TextView) v.findViewById(R.id.txt_pwd);
        registraUtente = (TextView) v.findViewById(R.id.txtCreaAccount);
        txtLogin = (TextView) v.findViewById(R.id.txtLogin);

        txtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SharedPreferences.Editor editor = sp.edit();
                // Saved before the checks run, so even an empty or invalid entry replaces the
                // stored email and pre-fills the next dialog; commit writes synchronously.
                editor.putString("Mail_Salvata", txtMail.getText().toString());
                editor.commit();

                // Only an empty value or one without '@' fails; for example "a@" passes and moves
                // on to the password check.
                if (txtMail.getText().toString().equals("") || !txtMail.getText().toString().contains("@")) { //controllo mail
                    txtMail.setError(getString(R.string.errore_mail));

                } else if (txtPassword.getText().toString().equals("")) {
                    txtPassword.setError(getString(R.string.errore_password));

                } else {
                    mListener.onLoginPositiveClick(txtMail.getText().toString(), txtPassword.getText().toString());
                    // Dismissed only on the success path; a failed check keeps the dialog open
                    // with the error shown on the field.
                    dismiss();
                }
            }
        });

        registraUtente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Shown on the activity's fragment manager, so the register dialog does not belong
                // to this one, which is dismissed right after; setCancelable(false) stops the back
                // key and outside taps from closing it.
                FragmentManager fm = getActivity().getSupportFragmentManager();

                RegisterDialogFragment registerDialogFragment = RegisterDialogFragment.newInstance();
                registerDialogFragment.setCancelable(false);
                registerDialogFragment.show(fm, RegisterDialogFragment.TAG);
                dismiss();

            }
        });

        nonRegistrato.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This link does the same as the create-account link: both open the registration
                // dialog.
                FragmentManager fm = getActivity().getSupportFragmentManager();

                RegisterDialogFragment registerDialogFragment = RegisterDialogFragment.newInstance();
                registerDialogFragment.setCancelable(false);
                registerDialogFragment.show(fm, RegisterDialogFragment.TAG);
                dismiss();
            }
        });

        passwordDiimenticata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentManager fm = getActivity().getSupportFragmentManager();

                ChangePasswordFragment changePasswordDialogFragment = ChangePasswordFragment.newInstance();
                changePasswordDialogFragment.setCancelable(false);
                changePasswordDialogFragment.show(fm, ChangePasswordFragment.TAG);
                dismiss();
            }
        });

        // Pre-fill is skipped for the empty default, so the field keeps whatever the layout gives
        // it.
        if (!mail_salvata.equals("")) {
            txtMail.setText(mail_salvata);
        }

        builder.setView(v);
        builder.setCancelable(false);
        // The only button carries the cancel label and just closes the dialog without calling the
        // listener.
        builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        return builder.create();

    }

}
