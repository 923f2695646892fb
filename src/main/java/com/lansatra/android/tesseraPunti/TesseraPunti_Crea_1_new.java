/*
 * First step of the points-card wizard, where the number of cells is chosen and title and photo
 * errors are shown. The hosting activity must be TesseraPunti_Activity2, because every handler
 * casts getActivity() to it. onCreateView reads the activity's tesseraGlobal.max_punti to
 * preselect the spinner. A non-null idTessera locks the spinner and the plus/minus buttons. Each
 * selection goes through onItemSelected, which sends the parsed count to the activity via
 * settapuntitessera and records the position. The plus/minus handlers step from that recorded
 * position. The activity calls settaerroretitolo and errorefoto1 when its checks fail.
 */
package com.lansatra.android.tesseraPunti;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lansatra.android.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

public class TesseraPunti_Crea_1_new extends Fragment implements AdapterView.OnItemSelectedListener{
	
	protected static final int CAMERA_REQUEST = 0;
	protected static final int GALLERY_PICTURE = 1;

	private ImageView imageview1;
	private ImageView imageviewSfondo;
	private TextView txtNoModificaCElle;
	private EditText descrizione;
	private EditText titolo;

	private TextInputLayout input_titolo;
	private String path_fotocamera;
	public Context context;
	private ImageView celle_plus;
	private ImageView celle_minus;
	private Spinner spnCelle;
	/**
	 * Last position reported by onItemSelected. The plus/minus buttons step from this value, not
	 * from the spinner's current state.
	 */
	private int posizione_spinner;
	private String urlfoto=null;
	private int max_punti;
	private Intent pictureActionIntent = null;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.tesserapunti_crea_fragment1, container, false);
		
		imageviewSfondo=(ImageView) view.findViewById(R.id.imgViewicon);
		titolo=(EditText) view.findViewById(R.id.titolo);;
		input_titolo=(TextInputLayout) view.findViewById(R.id.input_titolo);
		imageview1=(ImageView) view.findViewById(R.id.imgViewicon);
		celle_plus=(ImageView) view.findViewById(R.id.celle_plus);
		celle_minus=(ImageView) view.findViewById(R.id.celle_minus);
		txtNoModificaCElle=(TextView) view.findViewById(R.id.txtNoModifica);

		spnCelle=(Spinner) view.findViewById(R.id.spnNumCella);
		spnCelle.setOnItemSelectedListener(this);
		context=getActivity();

		// When the activity carries a card id, the cell count cannot be changed: the spinner is
		// disabled and the notice text is shown.
		if(((TesseraPunti_Activity2)getActivity()).idTessera!=null){
			spnCelle.setEnabled(false);

			txtNoModificaCElle.setVisibility(View.VISIBLE);
		}else{
			spnCelle.setEnabled(true);
			txtNoModificaCElle.setVisibility(View.GONE);

		}
		int numeroCelle;
		Log.d("max punti", ((TesseraPunti_Activity2)getActivity()).tesseraGlobal.max_punti+"");
		numeroCelle=((TesseraPunti_Activity2)getActivity()).tesseraGlobal.max_punti;
		// select the spinner entry matching the card's number of cells
		switch (numeroCelle) {

			case 3:
				spnCelle.setSelection(0,true);
				break;
			case 5:
				spnCelle.setSelection(1,true);
				break;
			case 9:
				spnCelle.setSelection(2,true);
				break;
			case 10:
				spnCelle.setSelection(3,true);
				break;
			case 12:
				spnCelle.setSelection(4,true);
				break;
			case 15:
				spnCelle.setSelection(5,true);
				break;
			case 20:
				spnCelle.setSelection(6,true);
				break;
			case 25:
				spnCelle.setSelection(7,true);
				break;
			case 30:
				spnCelle.setSelection(8,true);
				break;
			case 35:
				spnCelle.setSelection(9,true);
				break;
			case 40:
				spnCelle.setSelection(10,true);
				break;
			case 45:
				spnCelle.setSelection(11,true);
				break;
			case 50:
				spnCelle.setSelection(12,true);
				break;
			// Counts outside the listed values fall back to index 3, the same entry as 10 cells.
			// For example, max_punti 7 selects index 3.
			default:
				spnCelle.setSelection(3,true);
				break;
		}

		Log.d("baseline", spnCelle.getAdapter().getCount()+"");
		
		celle_plus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				
				// This guard matches the disabled spinner, so the button does nothing while
				// idTessera is set.
				if(((TesseraPunti_Activity2)getActivity()).idTessera==null){
				
				// Stops at the last adapter entry. With 13 entries, a press at index 12 changes
				// nothing.
				if(posizione_spinner<spnCelle.getAdapter().getCount()-1){
				spnCelle.setSelection(posizione_spinner+1,true);
				
				
				
				}
				
				}
								
				
				
			}
		});
		
celle_minus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
		if(((TesseraPunti_Activity2)getActivity()).idTessera==null){
				
				// Stops at index 0, so a press on the first entry changes nothing.
				if(posizione_spinner>0){
				spnCelle.setSelection(posizione_spinner-1,true);
				}
				
				
				}
				
				
			}
		});
		
		

		
		
		// The toolbar belongs to the activity, not this fragment. It may be absent, hence the null
		// check, and its title depends on whether idTessera is set.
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
	
	




	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The spinner items must be numeric strings. A non-numeric entry makes parseInt throw
		// NumberFormatException.
		max_punti=Integer.parseInt((String) spnCelle.getSelectedItem());
		
		((TesseraPunti_Activity2)getActivity()).settapuntitessera(max_punti);
		posizione_spinner=position;
		
		
	}






	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	/**
	 * tipoErrore 0 and 1 each set a different error message on the title field. Any other value
	 * sets no field error but still shows the snackbar.
	 */
	public void settaerroretitolo(int tipoErrore){
		switch(tipoErrore){
		case 0:



			input_titolo.setErrorEnabled(true);
		
			input_titolo.setError(getString(R.string.ErrorTitolo1));
		
break;		
	
		case 1:
			
			input_titolo.setErrorEnabled(true);
	
		input_titolo.setError(getString(R.string.ErrorTitolo2));
		break;
		}
		
		Snackbar snackbar = Snackbar
				.make(getView(), getString(R.string.campi_non_corretti)+" \n", Snackbar.LENGTH_LONG);

		snackbar.getView().setBackgroundColor(Color.parseColor("#E91E63"));
		snackbar.show();
	}
	
	/**
	 * Marks the photo view with a red border and shows a long snackbar asking for a photo.
	 */
	public void errorefoto1(){
		
		imageview1.setBackgroundResource(R.drawable.bordoimageview_red);
Snackbar snackbar = Snackbar
.make(getView(), getString(R.string.occorrefoto)+"\n", Snackbar.LENGTH_LONG);

snackbar.getView().setBackgroundColor(Color.parseColor("#E91E63"));
snackbar.show();
}
	
	
	

}
