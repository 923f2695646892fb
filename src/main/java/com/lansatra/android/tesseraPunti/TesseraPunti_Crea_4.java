/*
 * Runs one screen of a card create-or-edit form, where the user enters a title and description,
 * picks one of sixteen card colors, and the entries are checked before being handed to the host
 * activity. onCreateView binds the widgets and highlights the color index already stored in the
 * shared tesseraGlobal object. It also wires sixteen swatch listeners that push the chosen index
 * to the activity through settacoloretessera, and sets the toolbar title according to whether
 * idTessera is set. Before saving, the host calls controlloerrori_diretto, which checks the title
 * and then the photo. Only when both pass does it copy the values into activity fields and
 * tesseraGlobal, so it must run after onCreateView has bound the fields.
 */
package com.lansatra.android.tesseraPunti;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.lansatra.android.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Must be attached to a TesseraPunti_Activity2, because onCreateView, every listener and the save
 * path cast getActivity() to that type; any other host throws ClassCastException as soon as the
 * view is created.
 */
public class TesseraPunti_Crea_4 extends Fragment {

	/**
	 * Copied to the activity as the description on a successful save; it is never validated, so an
	 * empty description is accepted.
	 */
	private EditText descrizione;
	/**
	 * Read twice per save: once by controlloerrori_testo to validate it, and again by
	 * controlloerrori_diretto to copy its text into the activity.
	 */
	private EditText titolo;
	/**
	 * imageview1 doubles as the photo status marker: its background swaps between the normal and
	 * the red border drawable in controlli_immagine and errorefoto1.
	 */
	private ImageView imageview1, imageviewSfondo;
	protected static final int CAMERA_REQUEST = 0;
	protected static final int GALLERY_PICTURE = 1;
	/**
	 * A null value means no photo: controlli_immagine treats it as missing and fails validation;
	 * on success the value is copied into tesseraGlobal.foto.
	 */
	private String urlfoto = null;		
	/**
	 * Not entered on this screen; it is filled from tesseraGlobal.max_punti only during a
	 * successful save and then forwarded to the activity as celle.
	 */
	private int max_punti;
	/**
	 * Wrapper that shows the inline title error: settaerroretitolo enables it with a message, and
	 * controlloerrori_testo disables it once the title passes.
	 */
	private TextInputLayout input_titolo;
	private Spinner spnCelle;
	private Intent pictureActionIntent = null;
	/**
	 * Set to the host activity in onCreateView and read later by the click listeners to resolve
	 * the accentLight color, so it is null until the view has been created.
	 */
	public Context context;
	
	/**
	 * The sixteen clickable swatches; swatch N reports index N to the activity when tapped.
	 */
	private RelativeLayout color0, color1, color2, color3, color4, color5, color6, color7, color8, color9, color10, color11, color12;
	private RelativeLayout color13, color14, color15;
	/**
	 * Frame behind each swatch: an accentLight background marks the selected color, and
	 * transparent marks the rest. Frame N must pair with swatch N, since the listener for N lights
	 * frame N.
	 */
	private RelativeLayout rel_color_0, rel_color_1, rel_color_2, rel_color_3, rel_color_4, rel_color_5, rel_color_6, rel_color_7;
	private RelativeLayout rel_color_8, rel_color_9, rel_color_10, rel_color_11, rel_color_12, rel_color_13, rel_color_14, rel_color_15;
	
    private String path_fotocamera;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself; attaching here as well would add it twice.
		View view=inflater.inflate(R.layout.tesserapunti_crea_fragment4, container, false);				
		titolo = (EditText) view.findViewById(R.id.titolo);
		descrizione = (EditText) view.findViewById(R.id.descrizione);
		input_titolo = (TextInputLayout) view.findViewById(R.id.input_titolo);
		imageview1 = (ImageView) view.findViewById(R.id.imgViewicon);

		// Each lookup relies on the layout declaring colore0 to colore15; a missing id yields
		// null, and the setOnClickListener call further down would then throw
		// NullPointerException.
		color0 = (RelativeLayout) view.findViewById(R.id.colore0);
		color1 = (RelativeLayout) view.findViewById(R.id.colore1);
		color2 = (RelativeLayout) view.findViewById(R.id.colore2);
		color3 = (RelativeLayout) view.findViewById(R.id.colore3);
		color4 = (RelativeLayout) view.findViewById(R.id.colore4);
		color5 = (RelativeLayout) view.findViewById(R.id.colore5);
		color6 = (RelativeLayout) view.findViewById(R.id.colore6);
		color7 = (RelativeLayout) view.findViewById(R.id.colore7);
		color8 = (RelativeLayout) view.findViewById(R.id.colore8);
		color9 = (RelativeLayout) view.findViewById(R.id.colore9);
		color10 = (RelativeLayout) view.findViewById(R.id.colore10);
		color11 = (RelativeLayout) view.findViewById(R.id.colore11);
		color12 = (RelativeLayout) view.findViewById(R.id.colore12);
		color13 = (RelativeLayout) view.findViewById(R.id.colore13);
		color14 = (RelativeLayout) view.findViewById(R.id.colore14);
		color15 = (RelativeLayout) view.findViewById(R.id.colore15);
		
		// The frames must be bound before the switch below, which paints one of them.
		rel_color_0 = (RelativeLayout) view.findViewById(R.id.rel_colore0);
		rel_color_1 = (RelativeLayout) view.findViewById(R.id.rel_colore1);
		rel_color_2 = (RelativeLayout) view.findViewById(R.id.rel_colore2);
		rel_color_3 = (RelativeLayout) view.findViewById(R.id.rel_colore3);
		rel_color_4 = (RelativeLayout) view.findViewById(R.id.rel_colore4);
		rel_color_5 = (RelativeLayout) view.findViewById(R.id.rel_colore5);
		rel_color_6 = (RelativeLayout) view.findViewById(R.id.rel_colore6);
		rel_color_7 = (RelativeLayout) view.findViewById(R.id.rel_colore7);
		rel_color_8 = (RelativeLayout) view.findViewById(R.id.rel_colore8);
		rel_color_9 = (RelativeLayout) view.findViewById(R.id.rel_colore9);
		rel_color_10 = (RelativeLayout) view.findViewById(R.id.rel_colore10);
		rel_color_11 = (RelativeLayout) view.findViewById(R.id.rel_colore11);
		rel_color_12 = (RelativeLayout) view.findViewById(R.id.rel_colore12);
		rel_color_13 = (RelativeLayout) view.findViewById(R.id.rel_colore13);
		rel_color_14 = (RelativeLayout) view.findViewById(R.id.rel_colore14);
		rel_color_15 = (RelativeLayout) view.findViewById(R.id.rel_colore15);
		
		// Captured before the switch and the listeners, both of which need it to resolve
		// accentLight.
		context = getActivity();
				
		// tesseraGlobal is also reached through the class name in controlloerrori_diretto, so it
		// is a static object shared by the whole screen; the index read here is whatever was last
		// stored in it.
		TesseraPunti_Activity2 activity2 = ((TesseraPunti_Activity2)getActivity());
		//questo serve per evidenziare il colore attualmente scelto quando ripropongo il fragment per la modifica della tessera
		switch (activity2.tesseraGlobal.colore2) 
		{
		    // Case -1 has no break and falls into case 0, so a value of -1 highlights frame 0
		    // exactly like 0 does; for example, colore2 = -1 lights rel_color_0.
		    case -1:  rel_color_0.setBackgroundColor(ContextCompat.getColor(context, R.color.accentLight));
		    case 0:  rel_color_0.setBackgroundColor(ContextCompat.getColor(context, R.color.accentLight));
		             break;
		    case 1:  rel_color_1.setBackgroundColor(ContextCompat.getColor(context, R.color.accentLight));
	                 break;
		    case 2:  rel_color_2.setBackgroundColor(ContextCompat.getColor(context, R.color.accentLight));
		    		 break;
		    case 3:  rel_color_3.setBackgroundColor(ContextCompat.getColor(context, R.color.accentLight));
		    		 break;
		    case 4:  rel_color_4.setBackgroundColor(ContextCompat.getColor(context, R.color.accentLight));
	                 break;
		    case 5:  rel_color_5.setBackgroundColor(ContextCompat.getColor(context, R.color.accentLight));
	                 break;
		    case 6:  rel_color_6.setBackgroundColor(ContextCompat.getColor(context, R.color.accentLight));
	                 break;
		    case 7:  rel_color_7.setBackgroundColor(ContextCompat.getColor(context, R.color.accentLight));
	                 break;
		    case 8:  rel_color_8.setBackgroundColor(ContextCompat.getColor(context, R.color.accentLight));
		             break;
		    case 9:  rel_color_9.setBackgroundColor(ContextCompat.getColor(context, R.color.accentLight));
	                 break;
		    case 10:  rel_color_10.setBackgroundColor(ContextCompat.getColor(context, R.color.accentLight));
	                 break;
		    case 11:  rel_color_11.setBackgroundColor(ContextCompat.getColor(context, R.color.accentLight));
	                 break;
		    case 12:  rel_color_12.setBackgroundColor(ContextCompat.getColor(context, R.color.accentLight));
		             break;
		    case 13:  rel_color_13.setBackgroundColor(ContextCompat.getColor(context, R.color.accentLight));
	                 break;
		    case 14:  rel_color_14.setBackgroundColor(ContextCompat.getColor(context, R.color.accentLight));
	                 break;
		    case 15:  rel_color_15.setBackgroundColor(ContextCompat.getColor(context, R.color.accentLight));
	                 break;
	        // Any value outside -1..15 lights no frame, so all frames keep their layout background
	        // until the user taps a swatch.
	        default:
		       {
                break;
		       }
		}	
		
		// Each listener first reports its index to the activity, then repaints all sixteen frames:
		// it lights its own and clears the other fifteen, so after any tap exactly one frame is
		// highlighted. getActivity() is re-read at tap time rather than captured.
		color0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			((TesseraPunti_Activity2)getActivity()).settacoloretessera(0);
			rel_color_0.setBackgroundColor(ContextCompat.getColor(context, R.color.accentLight));
			// Color.TRANSPARENT (alpha 0) makes the highlight frame disappear, so the swatch
			// shows through.
			rel_color_1.setBackgroundColor(Color.TRANSPARENT);
			rel_color_2.setBackgroundColor(Color.TRANSPARENT);
			rel_color_3.setBackgroundColor(Color.TRANSPARENT);
			rel_color_4.setBackgroundColor(Color.TRANSPARENT);
			rel_color_5.setBackgroundColor(Color.TRANSPARENT);
			rel_color_6.setBackgroundColor(Color.TRANSPARENT);
			rel_color_7.setBackgroundColor(Color.TRANSPARENT);
			rel_color_8.setBackgroundColor(Color.TRANSPARENT);
			rel_color_9.setBackgroundColor(Color.TRANSPARENT);
			rel_color_10.setBackgroundColor(Color.TRANSPARENT);
			rel_color_11.setBackgroundColor(Color.TRANSPARENT);
			rel_color_12.setBackgroundColor(Color.TRANSPARENT);
			rel_color_13.setBackgroundColor(Color.TRANSPARENT);
			rel_color_14.setBackgroundColor(Color.TRANSPARENT);
			rel_color_15.setBackgroundColor(Color.TRANSPARENT);
			}
		});

		// Same pattern as swatch 0, with index 1. The sixteen listeners differ only in the index
		// passed and in which frame they light, so adding a color needs a new swatch, a frame, a
		// switch case and one more line in every listener.
		color1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			((TesseraPunti_Activity2)getActivity()).settacoloretessera(1);
			rel_color_0.setBackgroundColor(Color.TRANSPARENT);	
			rel_color_1.setBackgroundColor(ContextCompat.getColor(context, R.color.accentLight));
			rel_color_2.setBackgroundColor(Color.TRANSPARENT);
			rel_color_3.setBackgroundColor(Color.TRANSPARENT);
			rel_color_4.setBackgroundColor(Color.TRANSPARENT);
			rel_color_5.setBackgroundColor(Color.TRANSPARENT);
			rel_color_6.setBackgroundColor(Color.TRANSPARENT);
			rel_color_7.setBackgroundColor(Color.TRANSPARENT);
			rel_color_8.setBackgroundColor(Color.TRANSPARENT);
			rel_color_9.setBackgroundColor(Color.TRANSPARENT);
			rel_color_10.setBackgroundColor(Color.TRANSPARENT);
			rel_color_11.setBackgroundColor(Color.TRANSPARENT);
			rel_color_12.setBackgroundColor(Color.TRANSPARENT);
			rel_color_13.setBackgroundColor(Color.TRANSPARENT);
			rel_color_14.setBackgroundColor(Color.TRANSPARENT);
			rel_color_15.setBackgroundColor(Color.TRANSPARENT);
			}
		});
		
		color2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			((TesseraPunti_Activity2)getActivity()).settacoloretessera(2);
			rel_color_0.setBackgroundColor(Color.TRANSPARENT);	
			rel_color_1.setBackgroundColor(Color.TRANSPARENT);
			rel_color_2.setBackgroundColor(ContextCompat.getColor(context, R.color.accentLight));
			rel_color_3.setBackgroundColor(Color.TRANSPARENT);
			rel_color_4.setBackgroundColor(Color.TRANSPARENT);
			rel_color_5.setBackgroundColor(Color.TRANSPARENT);
			rel_color_6.setBackgroundColor(Color.TRANSPARENT);
			rel_color_7.setBackgroundColor(Color.TRANSPARENT);
			rel_color_8.setBackgroundColor(Color.TRANSPARENT);
			rel_color_9.setBackgroundColor(Color.TRANSPARENT);
			rel_color_10.setBackgroundColor(Color.TRANSPARENT);
			rel_color_11.setBackgroundColor(Color.TRANSPARENT);
			rel_color_12.setBackgroundColor(Color.TRANSPARENT);
			rel_color_13.setBackgroundColor(Color.TRANSPARENT);
			rel_color_14.setBackgroundColor(Color.TRANSPARENT);
			rel_color_15.setBackgroundColor(Color.TRANSPARENT);
			}
		});
		
		color3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			((TesseraPunti_Activity2)getActivity()).settacoloretessera(3);
			rel_color_0.setBackgroundColor(Color.TRANSPARENT);
			rel_color_1.setBackgroundColor(Color.TRANSPARENT);
			rel_color_2.setBackgroundColor(Color.TRANSPARENT);
			rel_color_3.setBackgroundColor(ContextCompat.getColor(context, R.color.accentLight));
			rel_color_4.setBackgroundColor(Color.TRANSPARENT);
			rel_color_5.setBackgroundColor(Color.TRANSPARENT);
			rel_color_6.setBackgroundColor(Color.TRANSPARENT);
			rel_color_7.setBackgroundColor(Color.TRANSPARENT);
			rel_color_8.setBackgroundColor(Color.TRANSPARENT);
			rel_color_9.setBackgroundColor(Color.TRANSPARENT);
			rel_color_10.setBackgroundColor(Color.TRANSPARENT);
			rel_color_11.setBackgroundColor(Color.TRANSPARENT);
			rel_color_12.setBackgroundColor(Color.TRANSPARENT);
			rel_color_13.setBackgroundColor(Color.TRANSPARENT);
			rel_color_14.setBackgroundColor(Color.TRANSPARENT);
			rel_color_15.setBackgroundColor(Color.TRANSPARENT);
			}
		});	
		
		color4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			((TesseraPunti_Activity2)getActivity()).settacoloretessera(4);
			rel_color_0.setBackgroundColor(Color.TRANSPARENT);
			rel_color_1.setBackgroundColor(Color.TRANSPARENT);
			rel_color_2.setBackgroundColor(Color.TRANSPARENT);
			rel_color_3.setBackgroundColor(Color.TRANSPARENT);
			rel_color_4.setBackgroundColor(ContextCompat.getColor(context, R.color.accentLight));
			rel_color_5.setBackgroundColor(Color.TRANSPARENT);
			rel_color_6.setBackgroundColor(Color.TRANSPARENT);
			rel_color_7.setBackgroundColor(Color.TRANSPARENT);
			rel_color_8.setBackgroundColor(Color.TRANSPARENT);
			rel_color_9.setBackgroundColor(Color.TRANSPARENT);
			rel_color_10.setBackgroundColor(Color.TRANSPARENT);
			rel_color_11.setBackgroundColor(Color.TRANSPARENT);
			rel_color_12.setBackgroundColor(Color.TRANSPARENT);
			rel_color_13.setBackgroundColor(Color.TRANSPARENT);
			rel_color_14.setBackgroundColor(Color.TRANSPARENT);
			rel_color_15.setBackgroundColor(Color.TRANSPARENT);
			}
		});	
		
		color5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			((TesseraPunti_Activity2)getActivity()).settacoloretessera(5);
			rel_color_0.setBackgroundColor(Color.TRANSPARENT);
			rel_color_1.setBackgroundColor(Color.TRANSPARENT);
			rel_color_2.setBackgroundColor(Color.TRANSPARENT);
			rel_color_3.setBackgroundColor(Color.TRANSPARENT);
			rel_color_4.setBackgroundColor(Color.TRANSPARENT);
			rel_color_5.setBackgroundColor(ContextCompat.getColor(context, R.color.accentLight));
			rel_color_6.setBackgroundColor(Color.TRANSPARENT);
			rel_color_7.setBackgroundColor(Color.TRANSPARENT);
			rel_color_8.setBackgroundColor(Color.TRANSPARENT);
			rel_color_9.setBackgroundColor(Color.TRANSPARENT);
			rel_color_10.setBackgroundColor(Color.TRANSPARENT);
			rel_color_11.setBackgroundColor(Color.TRANSPARENT);
			rel_color_12.setBackgroundColor(Color.TRANSPARENT);
			rel_color_13.setBackgroundColor(Color.TRANSPARENT);
			rel_color_14.setBackgroundColor(Color.TRANSPARENT);
			rel_color_15.setBackgroundColor(Color.TRANSPARENT);
			}
		});	
		
		color6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			((TesseraPunti_Activity2)getActivity()).settacoloretessera(6);
			rel_color_0.setBackgroundColor(Color.TRANSPARENT);
			rel_color_1.setBackgroundColor(Color.TRANSPARENT);
			rel_color_2.setBackgroundColor(Color.TRANSPARENT);
			rel_color_3.setBackgroundColor(Color.TRANSPARENT);
			rel_color_4.setBackgroundColor(Color.TRANSPARENT);
			rel_color_5.setBackgroundColor(Color.TRANSPARENT);
			rel_color_6.setBackgroundColor(ContextCompat.getColor(context, R.color.accentLight));
			rel_color_7.setBackgroundColor(Color.TRANSPARENT);
			rel_color_8.setBackgroundColor(Color.TRANSPARENT);
			rel_color_9.setBackgroundColor(Color.TRANSPARENT);
			rel_color_10.setBackgroundColor(Color.TRANSPARENT);
			rel_color_11.setBackgroundColor(Color.TRANSPARENT);
			rel_color_12.setBackgroundColor(Color.TRANSPARENT);
			rel_color_13.setBackgroundColor(Color.TRANSPARENT);
			rel_color_14.setBackgroundColor(Color.TRANSPARENT);
			rel_color_15.setBackgroundColor(Color.TRANSPARENT);
			}
		});	
		
		color7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			((TesseraPunti_Activity2)getActivity()).settacoloretessera(7);
			rel_color_0.setBackgroundColor(Color.TRANSPARENT);
			rel_color_1.setBackgroundColor(Color.TRANSPARENT);
			rel_color_2.setBackgroundColor(Color.TRANSPARENT);
			rel_color_3.setBackgroundColor(Color.TRANSPARENT);
			rel_color_4.setBackgroundColor(Color.TRANSPARENT);
			rel_color_5.setBackgroundColor(Color.TRANSPARENT);
			rel_color_6.setBackgroundColor(Color.TRANSPARENT);
			rel_color_7.setBackgroundColor(ContextCompat.getColor(context, R.color.accentLight));
			rel_color_8.setBackgroundColor(Color.TRANSPARENT);
			rel_color_9.setBackgroundColor(Color.TRANSPARENT);
			rel_color_10.setBackgroundColor(Color.TRANSPARENT);
			rel_color_11.setBackgroundColor(Color.TRANSPARENT);
			rel_color_12.setBackgroundColor(Color.TRANSPARENT);
			rel_color_13.setBackgroundColor(Color.TRANSPARENT);
			rel_color_14.setBackgroundColor(Color.TRANSPARENT);
			rel_color_15.setBackgroundColor(Color.TRANSPARENT);
			}
		});	
		
		// Index 8 here, and the frame lit below is rel_color_8; the index passed and the frame lit
		// must always agree, or the highlight would disagree with the stored color.
		color8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			((TesseraPunti_Activity2)getActivity()).settacoloretessera(8);
			rel_color_0.setBackgroundColor(Color.TRANSPARENT);
			rel_color_1.setBackgroundColor(Color.TRANSPARENT);
			rel_color_2.setBackgroundColor(Color.TRANSPARENT);
			rel_color_3.setBackgroundColor(Color.TRANSPARENT);
			rel_color_4.setBackgroundColor(Color.TRANSPARENT);
			rel_color_5.setBackgroundColor(Color.TRANSPARENT);
			rel_color_6.setBackgroundColor(Color.TRANSPARENT);
			rel_color_7.setBackgroundColor(Color.TRANSPARENT);
			rel_color_8.setBackgroundColor(ContextCompat.getColor(context, R.color.accentLight));
			rel_color_9.setBackgroundColor(Color.TRANSPARENT);
			rel_color_10.setBackgroundColor(Color.TRANSPARENT);
			rel_color_11.setBackgroundColor(Color.TRANSPARENT);
			rel_color_12.setBackgroundColor(Color.TRANSPARENT);
			rel_color_13.setBackgroundColor(Color.TRANSPARENT);
			rel_color_14.setBackgroundColor(Color.TRANSPARENT);
			rel_color_15.setBackgroundColor(Color.TRANSPARENT);
			}
		});	
		
		color9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			((TesseraPunti_Activity2)getActivity()).settacoloretessera(9);
			rel_color_0.setBackgroundColor(Color.TRANSPARENT);
			rel_color_1.setBackgroundColor(Color.TRANSPARENT);
			rel_color_2.setBackgroundColor(Color.TRANSPARENT);
			rel_color_3.setBackgroundColor(Color.TRANSPARENT);
			rel_color_4.setBackgroundColor(Color.TRANSPARENT);
			rel_color_5.setBackgroundColor(Color.TRANSPARENT);
			rel_color_6.setBackgroundColor(Color.TRANSPARENT);
			rel_color_7.setBackgroundColor(Color.TRANSPARENT);
			rel_color_8.setBackgroundColor(Color.TRANSPARENT);
			rel_color_9.setBackgroundColor(ContextCompat.getColor(context, R.color.accentLight));
			rel_color_10.setBackgroundColor(Color.TRANSPARENT);
			rel_color_11.setBackgroundColor(Color.TRANSPARENT);
			rel_color_12.setBackgroundColor(Color.TRANSPARENT);
			rel_color_13.setBackgroundColor(Color.TRANSPARENT);
			rel_color_14.setBackgroundColor(Color.TRANSPARENT);
			rel_color_15.setBackgroundColor(Color.TRANSPARENT);
			}
		});	
		
		color10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			((TesseraPunti_Activity2)getActivity()).settacoloretessera(10);
			rel_color_0.setBackgroundColor(Color.TRANSPARENT);
			rel_color_1.setBackgroundColor(Color.TRANSPARENT);
			rel_color_2.setBackgroundColor(Color.TRANSPARENT);
			rel_color_3.setBackgroundColor(Color.TRANSPARENT);
			rel_color_4.setBackgroundColor(Color.TRANSPARENT);
			rel_color_5.setBackgroundColor(Color.TRANSPARENT);
			rel_color_6.setBackgroundColor(Color.TRANSPARENT);
			rel_color_7.setBackgroundColor(Color.TRANSPARENT);
			rel_color_8.setBackgroundColor(Color.TRANSPARENT);
			rel_color_9.setBackgroundColor(Color.TRANSPARENT);
			rel_color_10.setBackgroundColor(ContextCompat.getColor(context, R.color.accentLight));
			rel_color_11.setBackgroundColor(Color.TRANSPARENT);
			rel_color_12.setBackgroundColor(Color.TRANSPARENT);
			rel_color_13.setBackgroundColor(Color.TRANSPARENT);
			rel_color_14.setBackgroundColor(Color.TRANSPARENT);
			rel_color_15.setBackgroundColor(Color.TRANSPARENT);
			}
		});
		
		color11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			((TesseraPunti_Activity2)getActivity()).settacoloretessera(11);
			rel_color_0.setBackgroundColor(Color.TRANSPARENT);
			rel_color_1.setBackgroundColor(Color.TRANSPARENT);
			rel_color_2.setBackgroundColor(Color.TRANSPARENT);
			rel_color_3.setBackgroundColor(Color.TRANSPARENT);
			rel_color_4.setBackgroundColor(Color.TRANSPARENT);
			rel_color_5.setBackgroundColor(Color.TRANSPARENT);
			rel_color_6.setBackgroundColor(Color.TRANSPARENT);
			rel_color_7.setBackgroundColor(Color.TRANSPARENT);
			rel_color_8.setBackgroundColor(Color.TRANSPARENT);
			rel_color_9.setBackgroundColor(Color.TRANSPARENT);
			rel_color_10.setBackgroundColor(Color.TRANSPARENT);
			rel_color_11.setBackgroundColor(ContextCompat.getColor(context, R.color.accentLight));
			rel_color_12.setBackgroundColor(Color.TRANSPARENT);
			rel_color_13.setBackgroundColor(Color.TRANSPARENT);
			rel_color_14.setBackgroundColor(Color.TRANSPARENT);
			rel_color_15.setBackgroundColor(Color.TRANSPARENT);
			}
		});
		
		color12.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			((TesseraPunti_Activity2)getActivity()).settacoloretessera(12);
			rel_color_0.setBackgroundColor(Color.TRANSPARENT);
			rel_color_1.setBackgroundColor(Color.TRANSPARENT);
			rel_color_2.setBackgroundColor(Color.TRANSPARENT);
			rel_color_3.setBackgroundColor(Color.TRANSPARENT);
			rel_color_4.setBackgroundColor(Color.TRANSPARENT);
			rel_color_5.setBackgroundColor(Color.TRANSPARENT);
			rel_color_6.setBackgroundColor(Color.TRANSPARENT);
			rel_color_7.setBackgroundColor(Color.TRANSPARENT);
			rel_color_8.setBackgroundColor(Color.TRANSPARENT);
			rel_color_9.setBackgroundColor(Color.TRANSPARENT);
			rel_color_10.setBackgroundColor(Color.TRANSPARENT);
			rel_color_11.setBackgroundColor(Color.TRANSPARENT);
			rel_color_12.setBackgroundColor(ContextCompat.getColor(context, R.color.accentLight));
			rel_color_13.setBackgroundColor(Color.TRANSPARENT);
			rel_color_14.setBackgroundColor(Color.TRANSPARENT);
			rel_color_15.setBackgroundColor(Color.TRANSPARENT);
			}
		});
		
		color13.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			((TesseraPunti_Activity2)getActivity()).settacoloretessera(13);
			rel_color_0.setBackgroundColor(Color.TRANSPARENT);
			rel_color_1.setBackgroundColor(Color.TRANSPARENT);
			rel_color_2.setBackgroundColor(Color.TRANSPARENT);
			rel_color_3.setBackgroundColor(Color.TRANSPARENT);
			rel_color_4.setBackgroundColor(Color.TRANSPARENT);
			rel_color_5.setBackgroundColor(Color.TRANSPARENT);
			rel_color_6.setBackgroundColor(Color.TRANSPARENT);
			rel_color_7.setBackgroundColor(Color.TRANSPARENT);
			rel_color_8.setBackgroundColor(Color.TRANSPARENT);
			rel_color_9.setBackgroundColor(Color.TRANSPARENT);
			rel_color_10.setBackgroundColor(Color.TRANSPARENT);
			rel_color_11.setBackgroundColor(Color.TRANSPARENT);
			rel_color_12.setBackgroundColor(Color.TRANSPARENT);
			rel_color_13.setBackgroundColor(ContextCompat.getColor(context, R.color.accentLight));
			rel_color_14.setBackgroundColor(Color.TRANSPARENT);
			rel_color_15.setBackgroundColor(Color.TRANSPARENT);
			}
		});
		
		color14.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			((TesseraPunti_Activity2)getActivity()).settacoloretessera(14);
			rel_color_0.setBackgroundColor(Color.TRANSPARENT);
			rel_color_1.setBackgroundColor(Color.TRANSPARENT);
			rel_color_2.setBackgroundColor(Color.TRANSPARENT);
			rel_color_3.setBackgroundColor(Color.TRANSPARENT);
			rel_color_4.setBackgroundColor(Color.TRANSPARENT);
			rel_color_5.setBackgroundColor(Color.TRANSPARENT);
			rel_color_6.setBackgroundColor(Color.TRANSPARENT);
			rel_color_7.setBackgroundColor(Color.TRANSPARENT);
			rel_color_8.setBackgroundColor(Color.TRANSPARENT);
			rel_color_9.setBackgroundColor(Color.TRANSPARENT);
			rel_color_10.setBackgroundColor(Color.TRANSPARENT);
			rel_color_11.setBackgroundColor(Color.TRANSPARENT);
			rel_color_12.setBackgroundColor(Color.TRANSPARENT);
			rel_color_13.setBackgroundColor(Color.TRANSPARENT);
			rel_color_14.setBackgroundColor(ContextCompat.getColor(context, R.color.accentLight));
			rel_color_15.setBackgroundColor(Color.TRANSPARENT);
			}
		});
		
		// Index 15 is the highest value the switch above recognises, so a sixteenth-plus color
		// would not be re-highlighted when the fragment is rebuilt.
		color15.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			((TesseraPunti_Activity2)getActivity()).settacoloretessera(15);
			rel_color_0.setBackgroundColor(Color.TRANSPARENT);
			rel_color_1.setBackgroundColor(Color.TRANSPARENT);
			rel_color_2.setBackgroundColor(Color.TRANSPARENT);
			rel_color_3.setBackgroundColor(Color.TRANSPARENT);
			rel_color_4.setBackgroundColor(Color.TRANSPARENT);
			rel_color_5.setBackgroundColor(Color.TRANSPARENT);
			rel_color_6.setBackgroundColor(Color.TRANSPARENT);
			rel_color_7.setBackgroundColor(Color.TRANSPARENT);
			rel_color_8.setBackgroundColor(Color.TRANSPARENT);
			rel_color_9.setBackgroundColor(Color.TRANSPARENT);
			rel_color_10.setBackgroundColor(Color.TRANSPARENT);
			rel_color_11.setBackgroundColor(Color.TRANSPARENT);
			rel_color_12.setBackgroundColor(Color.TRANSPARENT);
			rel_color_13.setBackgroundColor(Color.TRANSPARENT);
			rel_color_14.setBackgroundColor(Color.TRANSPARENT);
			rel_color_15.setBackgroundColor(ContextCompat.getColor(context, R.color.accentLight));
			}
		});
		
		// TOOLBAR - serve per cambiare titolo in creazione o modifica tessera
		Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
	    // The toolbar belongs to the activity's layout, not this fragment's, so it is looked up
	    // through getActivity(); the null check lets the fragment work in a layout without it.
	    if (toolbar != null) {
            // A null idTessera selects the creation title, and any non-null id selects the
            // modification title.
            if(((TesseraPunti_Activity2)getActivity()).idTessera==null)
            	toolbar.setTitle(getString(R.string.TitoloToolbar));
            else
            	toolbar.setTitle(getString(R.string.TitoloToolbar_modifica));
	    }

		return view;
	}
	
	// procedura pubblica per i controlli dei campi prima del salvataggio
	public boolean controlloerrori_diretto()
	{
		// The && short-circuits: when the title fails, controlli_immagine is not run, so only the
		// title snackbar appears and the photo border keeps its previous state. When the title
		// passes but the photo is null, only the photo snackbar appears.
		if(controlloerrori_testo() && controlli_immagine())
		{
			//salviamo i dati
			TesseraPunti_Activity2.tesseraGlobal.foto=urlfoto;
			((TesseraPunti_Activity2)getActivity()).titolo=this.titolo.getText().toString();
			((TesseraPunti_Activity2)getActivity()).descrizione=this.descrizione.getText().toString();
			// max_punti is copied from shared tesseraGlobal and mirrored into the activity's
			// celle, so celle reflects whatever an earlier step stored there.
			max_punti=TesseraPunti_Activity2.tesseraGlobal.max_punti;
			((TesseraPunti_Activity2)getActivity()).celle=max_punti;
								
			// True tells the caller that every value has been copied.
			return true;
		}
		else
		{
			// Nothing is written on failure, so the activity fields and tesseraGlobal.foto keep
			// whatever they held before this call.
			return false;
		}
			
	}

	// controlla che il titolo sia presente e valido
	private boolean controlloerrori_testo()
	{
		// An empty field gives "", which TextUtils.isEmpty reports as true, so the missing-title
		// code 0 is shown.
		if(TextUtils.isEmpty(titolo.getText().toString()))
		{
			settaerroretitolo(0);
			return false;
		}
		// Reached only with a non-empty title, so the length rule decides between acceptance and
		// code 1.
		if(isTitleValid(titolo.getText().toString()))
		{
			// Disabling the error removes a message left by an earlier failed attempt once the
			// title becomes valid.
			input_titolo.setErrorEnabled(false);
			return true;
		}
		// A non-empty title of five characters or fewer ends here with code 1.
		settaerroretitolo(1);
		return false;
	}
	
	/**
	 * Counts every character, spaces included. "Pizza" has 5 characters and fails; "Pizzas" has 6
	 * and passes. A title of six spaces also passes, because nothing is trimmed.
	 */
	private boolean isTitleValid(String title) {
		return title.length() > 5;
	}
	
	/**
	 * Codes 0 and 1 choose the inline message; any other value sets no field error but still shows
	 * the snackbar.
	 */
	public void settaerroretitolo(int valore)
	{
		//valore=0 corrisponde a titolo mancante
		//valore=1 corrisponde a titolo non coretto
		if (valore==0) {
			input_titolo.setErrorEnabled(true);
			input_titolo.setError(getString(R.string.ErrorTitolo1));
		}
		// Separate ifs rather than else: the two codes are exclusive, so at most one message is
		// set per call.
		if (valore==1) {
			input_titolo.setErrorEnabled(true);
			input_titolo.setError(getString(R.string.ErrorTitolo2));
		}

		// Shown for every code. It is anchored on getView(), so it needs the fragment's view to
		// exist and should only be called between onCreateView and the view's destruction.
		Snackbar snackbar = Snackbar.make(getView(), getString(R.string.campi_non_corretti)+" \n",
		Snackbar.LENGTH_LONG);
		View sbView = snackbar.getView();
		// Only the snackbar's background is recoloured, with the same fixed color used by
		// errorefoto1; its text keeps the default style.
		sbView.setBackgroundColor(Color.parseColor("#E91E63"));
		snackbar.show();
		
	}
		
	private boolean controlli_immagine()
	{
		boolean corretto = true;
		// The null check is the only photo test: any non-null string passes, and the path or
		// address it holds is not checked.
		if(urlfoto==null)
		{
			errorefoto1();
			corretto = false;
		}
		else
		{
			// Resetting to the normal border clears a red border left by an earlier failed save
			// once a photo is present.
			imageview1.setBackgroundResource(R.drawable.bordoimageview);
		}
		
		// Returned to controlloerrori_diretto, which only reaches this check after the title has
		// passed.
		return corretto;
	}

	//messaggio di errore per foto mancante
	public void errorefoto1()
	{
		// The red border marks the image as the field that blocked the save.
		imageview1.setBackgroundResource(R.drawable.bordoimageview_red);
		
		// Built the same way as the title snackbar, so it also depends on getView() returning the
		// inflated root.
		Snackbar snackbar = Snackbar.make(getView(), getString(R.string.occorrefoto)+"\n",
		Snackbar.LENGTH_LONG);
		View sbView = snackbar.getView();
		sbView.setBackgroundColor(Color.parseColor("#E91E63"));
		snackbar.show();
		
	}

}
