/*
 * Second wizard step, where the card's objective text is edited. On creation, any objective
 * already stored in the activity's tesseraGlobal is copied into the field and reported through
 * settadescrizionetessera. After that, every text change is written both to the activity and to
 * tesseraGlobal.obiettivo, so a recreated view is prefilled with the latest text. The toolbar
 * title follows the same idTessera rule as the first step.
 */
package com.lansatra.android.tesseraPunti;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.lansatra.android.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

public class TesseraPunti_Crea_2 extends Fragment {
	
	protected static final int CAMERA_REQUEST = 0;
	protected static final int GALLERY_PICTURE = 1;
	private ImageView imageview1;
	private ImageView imageviewSfondo;
	private EditText obiettivo;
	private String path_fotocamera;
	public Context context;
	private Spinner spnCelle;
	private String urlfoto=null;
	private int max_punti;
	private Intent pictureActionIntent = null;
	private TextInputLayout input_titolo;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.tesserapunti_crea_fragment2, container, false);
		
		imageviewSfondo=(ImageView) view.findViewById(R.id.imgViewicon);
		
		obiettivo=(EditText) view.findViewById(R.id.obiettivo_tessera);;
		context=getActivity();

		// The field is prefilled only when an objective exists. Otherwise it starts empty and the
		// activity hears nothing until the user types.
		if(((TesseraPunti_Activity2)getActivity()).tesseraGlobal.obiettivo!=null){
			obiettivo.setText(((TesseraPunti_Activity2)getActivity()).tesseraGlobal.obiettivo);
			((TesseraPunti_Activity2)getActivity()).settadescrizionetessera(((TesseraPunti_Activity2)getActivity()).tesseraGlobal.obiettivo);
		}
		
		// onTextChanged runs on every edit, so the activity's description and
		// tesseraGlobal.obiettivo always hold the field's full current text.
		obiettivo.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				((TesseraPunti_Activity2)getActivity()).settadescrizionetessera(s.toString());
				((TesseraPunti_Activity2)getActivity()).tesseraGlobal.obiettivo=s.toString();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		
		
		
		Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
		if (toolbar != null) {
			if(((TesseraPunti_Activity2)getActivity()).idTessera==null){
				
				toolbar.setTitle(
						getString(R.string.TitoloToolbar));
			}else{
				toolbar.setTitle(
						getString(R.string.TitoloToolbar_modifica));
				
			}
		}
		return view;
	}
	
	
	

	/**
	 * Requires strictly more than 5 characters: a 6-character title passes and a 5-character one
	 * fails. A null argument throws NullPointerException.
	 */
	private boolean isTitleValid(String titolo) {
		
		return titolo.length() > 5;
	}
	
	
	/**
	 * Shows a long pink snackbar with the objective message. No field error is set, and the
	 * message is the same for every tipoErrore.
	 */
	public void settaerroretitolo(int tipoErrore){
		
		Snackbar snackbar = Snackbar
				.make(getView(), getString(R.string.obiettivo_non_corretto)+" \n", Snackbar.LENGTH_LONG);

		snackbar.getView().setBackgroundColor(Color.parseColor("#E91E63"));
		snackbar.show();
		
		
	}



	
	

}
