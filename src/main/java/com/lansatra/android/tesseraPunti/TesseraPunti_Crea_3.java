package com.lansatra.android.tesseraPunti;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.lansatra.android.R;
import com.lansatra.android.helpers.ImageHelper;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Every hosting activity must be a TesseraPunti_Activity2, since almost every handler casts
 * getActivity() to it without checking.
 */
public class TesseraPunti_Crea_3 extends Fragment {

	/**
	 * txtcamera is the label under the image icon: empty, "image selected" for the 2.5 s after a
	 * load, or "remove image" while an image is set. txtdesri is the hint text whose string
	 * follows the background switch.
	 */
	private TextView txtcamera,txtdesri;
	/**
	 * Read only in the validation methods; their text reaches the activity only when
	 * controlloerrori_diretto returns true.
	 */
	private EditText titolo,descrizione;
	/**
	 * Checked means a colour background and unchecked means an image background; its listener
	 * keeps stato_sfondo and the visible panel in step with it.
	 */
	private Switch switch_sfondo;
	/**
	 * Both fields are looked up with the id imgViewicon in onCreateView, so they refer to the same
	 * ImageView.
	 */
	private ImageView imageviewIcon,imageviewSfondo;
	private Spinner spnCelle;
	/**
	 * Wraps the title field and carries the title error message set by settaerroretitolo and
	 * cleared by controlloerrori_testo.
	 */
	private TextInputLayout input_titolo;
	/**
	 * rel_color_N is the frame behind swatch colorN and is painted accentLight when index N is the
	 * chosen colour and transparent otherwise. relativeImmagine is the panel holding the image
	 * picker, shown only with an image background.
	 */
	private RelativeLayout rel_color_0 , rel_color_1 , rel_color_2, rel_color_3,
	rel_color_4 , rel_color_5 , rel_color_6, rel_color_7,
	rel_color_8 , rel_color_9 , rel_color_10, rel_color_11,
	rel_color_12 , rel_color_13 , rel_color_14, rel_color_15,relativeImmagine,
	color0, color1 , color2 , color3 , color4 , color5 , color6 , color7 ,
	color8 , color9 , color10 , color11 , color12 , color13 , color14 , color15;
	/**
	 * Holds the sixteen swatches and is visible only while the colour background is on.
	 */
	private LinearLayout linearcolore;
	
	/**
	 * Absolute path of the temp file made by createImageFile for the camera to write into;
	 * picassafoto("camera") compresses it and then deletes it, so it is meaningful only between
	 * apri_camera and that call.
	 */
	private String path_fotocamera;
	/**
	 * Request codes passed to the activity's startActivityForResult, so the activity's
	 * onActivityResult, not this fragment's, receives them.
	 */
	protected static final int CAMERA_REQUEST = 0;
	protected static final int GALLERY_PICTURE = 1;
	/**
	 * Path of the compressed image. Null means no image is chosen, and with an image background
	 * controlli_immagine rejects a null value.
	 */
	private String urlfoto = null;
	/**
	 * Copied from tesseraGlobal.max_punti during validation and passed on to the activity as
	 * celle.
	 */
	private int max_punti;
	private Intent pictureActionIntent = null;
	/**
	 * True while an image is shown, so the next tap on the icon removes it instead of opening the
	 * picker. Set in onCreateView for a card with a photo and 2.5 s after a load; cleared on
	 * removal and when the switch is turned off.
	 */
	private boolean rimuoviimmagine=false;
	/**
	 * Set to the activity in onCreateView; used for FileProvider, getFilesDir and ImageHelper, so
	 * those calls need onCreateView to have run first.
	 */
	public Context context;
	/**
	 * The chooser dialog from startDialog, kept so gestisciPermessi, apri_gallery and apri_camera
	 * can close it before moving on.
	 */
	private AlertDialog alertDialog;


	/**
	 * Inflates the layout, binds the views, restores the screen from tesseraGlobal, attaches all
	 * listeners and sets the toolbar title, in that order.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.tesserapunti_crea_fragment3, container, false);

		//	              RICERCO PER ID LE ALTRE VISTE		
		imageviewIcon   		= (ImageView) view.findViewById(R.id.imgViewicon);
		// Same id as imageviewIcon, so this is a second handle on that view.
		imageviewSfondo   		= (ImageView) view.findViewById(R.id.imgViewicon);
		titolo 					= (EditText) view.findViewById(R.id.titolo);
		descrizione 			= (EditText) view.findViewById(R.id.descrizione);
		input_titolo 			= (TextInputLayout) view.findViewById(R.id.input_titolo);
		switch_sfondo			= (Switch) view.findViewById(R.id.switch_sfondo);
		relativeImmagine		= 	(RelativeLayout) view.findViewById(R.id.relative_immagine);
		linearcolore   			= (LinearLayout) view.findViewById(R.id.linearcolori);
		txtcamera   			= (TextView) view.findViewById(R.id.txtCamera);
		txtdesri 				= (TextView) view.findViewById(R.id.txtImmagine);		  
		// Stored before the swatch and icon listeners can fire, since apri_camera and
		// createImageFile read it.
		context					= getActivity();

		// Swatch colorN passes index N to settacoloretesserasfondo, so the layout order of colore0
		// to colore15 fixes the index each colour is saved under.
		color0 				=	(RelativeLayout) view.findViewById(R.id.colore0);
		color1 				= 	(RelativeLayout) view.findViewById(R.id.colore1);
		color2 				= 	(RelativeLayout) view.findViewById(R.id.colore2);
		color3 				= 	(RelativeLayout) view.findViewById(R.id.colore3);
		color4 				= 	(RelativeLayout) view.findViewById(R.id.colore4);
		color5 				= 	(RelativeLayout) view.findViewById(R.id.colore5);
		color6 				= 	(RelativeLayout) view.findViewById(R.id.colore6);
		color7 				= 	(RelativeLayout) view.findViewById(R.id.colore7);
		color8 				= 	(RelativeLayout) view.findViewById(R.id.colore8);
		color9 				= 	(RelativeLayout) view.findViewById(R.id.colore9);
		color10 			= 	(RelativeLayout) view.findViewById(R.id.colore10);
		color11 			= 	(RelativeLayout) view.findViewById(R.id.colore11);
		color12 			= 	(RelativeLayout) view.findViewById(R.id.colore12);
		color13 			= 	(RelativeLayout) view.findViewById(R.id.colore13);
		color14 			= 	(RelativeLayout) view.findViewById(R.id.colore14);
		color15 			= 	(RelativeLayout) view.findViewById(R.id.colore15);
		// Frames are indexed the same way as the swatches; the switch below and every swatch
		// listener rely on rel_coloreN surrounding coloreN.
		rel_color_0 		= 	(RelativeLayout) view.findViewById(R.id.rel_colore0);
		rel_color_1 		= 	(RelativeLayout) view.findViewById(R.id.rel_colore1);
		rel_color_2 		= 	(RelativeLayout) view.findViewById(R.id.rel_colore2);
		rel_color_3 		= 	(RelativeLayout) view.findViewById(R.id.rel_colore3);
		rel_color_4 		= 	(RelativeLayout) view.findViewById(R.id.rel_colore4);
		rel_color_5 		= 	(RelativeLayout) view.findViewById(R.id.rel_colore5);
		rel_color_6 		= 	(RelativeLayout) view.findViewById(R.id.rel_colore6);
		rel_color_7 		= 	(RelativeLayout) view.findViewById(R.id.rel_colore7);
		rel_color_8 		= 	(RelativeLayout) view.findViewById(R.id.rel_colore8);
		rel_color_9 		= 	(RelativeLayout) view.findViewById(R.id.rel_colore9);
		rel_color_10 		= 	(RelativeLayout) view.findViewById(R.id.rel_colore10);
		rel_color_11 		= 	(RelativeLayout) view.findViewById(R.id.rel_colore11);
		rel_color_12 		= 	(RelativeLayout) view.findViewById(R.id.rel_colore12);
		rel_color_13 		= 	(RelativeLayout) view.findViewById(R.id.rel_colore13);
		rel_color_14 		= 	(RelativeLayout) view.findViewById(R.id.rel_colore14);
		rel_color_15 		= 	(RelativeLayout) view.findViewById(R.id.rel_colore15);

		
							 /*   SE MANIPOLO LA TESSERE -> IMPOSTA TUTTI I VALORI   */

		if(TesseraPunti_Activity2.tesseraGlobal.colore1 != -1){
			// A colore1 other than -1 means the card has a colour background: show the palette,
			// hide the image panel and tell the activity the background is a colour with no photo.
			// The switch listener is attached further down, so this setChecked does not fire
			// onCheckedChanged.
			switch_sfondo.setChecked(true);
			linearcolore.setVisibility(LinearLayout.VISIBLE);
			relativeImmagine.setVisibility(RelativeLayout.GONE);
			txtcamera.setText(null);
			imageviewIcon.setBackgroundResource(0);
			((TesseraPunti_Activity2)getActivity()).stato_sfondo=1;
			((TesseraPunti_Activity2)getActivity()).settafototessera_nulla();

		}else{
			// Image background: setChecked(false) also runs before the listener exists, and the
			// card's stored photo, possibly null, is handed to the activity.
			switch_sfondo.setChecked(false);
			((TesseraPunti_Activity2)getActivity()).settafototessera(((TesseraPunti_Activity2)getActivity()).tesseraGlobal.foto);

		}
		// Runs whichever background branch ran above, so a card with a stored photo starts in the
		// remove state with urlfoto already set, and validation passes without choosing the image
		// again.
		if(TesseraPunti_Activity2.tesseraGlobal.foto != null){
			urlfoto = TesseraPunti_Activity2.tesseraGlobal.foto;
			txtcamera.setText(getString(R.string.Immagine_rimuovi));
			txtcamera.setTextColor(getResources().getColor( R.color.accentLight));
			imageviewIcon.setImageResource(R.drawable.delete_image);
			rimuoviimmagine=true;

		}else{
			// No photo: an empty label and the camera icon, with rimuoviimmagine still false so a
			// tap opens the chooser.
			txtcamera.setText(null);
			imageviewIcon.setImageResource(R.drawable.camera);
		}
		// Highlights the frame of the saved colour. An image background (-1) or any value outside
		// 0 to 15 falls to default and leaves all frames as the layout draws them.
		switch (((TesseraPunti_Activity2)getActivity()).tesseraGlobal.colore1) {
		case 0:
			rel_color_0.setBackgroundColor(getResources().getColor( R.color.accentLight));
			break;
		case 1:
			rel_color_1.setBackgroundColor(getResources().getColor( R.color.accentLight));
			break;
		case 2:
			rel_color_2.setBackgroundColor(getResources().getColor( R.color.accentLight));
			break;
		case 3:
			rel_color_3.setBackgroundColor(getResources().getColor( R.color.accentLight));
			break;
		case 4:
			rel_color_4.setBackgroundColor(getResources().getColor( R.color.accentLight));
			break;
		case 5:
			rel_color_5.setBackgroundColor(getResources().getColor( R.color.accentLight));
			break;
		case 6:
			rel_color_6.setBackgroundColor(getResources().getColor( R.color.accentLight));
			break;
		case 7:
			rel_color_7.setBackgroundColor(getResources().getColor( R.color.accentLight));
			break;
		case 8:
			rel_color_8.setBackgroundColor(getResources().getColor( R.color.accentLight));
			break;
		case 9:
			rel_color_9.setBackgroundColor(getResources().getColor( R.color.accentLight));
			break;
		case 10:
			rel_color_10.setBackgroundColor(getResources().getColor( R.color.accentLight));
			break;
		case 11:
			rel_color_11.setBackgroundColor(getResources().getColor( R.color.accentLight));
			break;
		case 12:
			rel_color_12.setBackgroundColor(getResources().getColor( R.color.accentLight));
			break;
		case 13:
			rel_color_13.setBackgroundColor(getResources().getColor( R.color.accentLight));
			break;
		case 14:
			rel_color_14.setBackgroundColor(getResources().getColor( R.color.accentLight));
			break;
		case 15:
			rel_color_15.setBackgroundColor(getResources().getColor( R.color.accentLight));
			break;
		default:
			break;
		}

		//		   COLOR E RELATIVELAYOUT DA TRASPARENTE A COLORE QUANDO CLICCATE
		
		
		color0.setOnClickListener(new View.OnClickListener() {
			
			// Each swatch listener follows the same pattern: report its index to the activity,
			// paint its own frame accentLight and set the other fifteen transparent, so exactly
			// one frame stays highlighted after any tap.
			@Override
			public void onClick(View arg0) {
				((TesseraPunti_Activity2)getActivity()).settacoloretesserasfondo(0);
				// For example, tapping swatch 0 after swatch 7 paints rel_color_0 and turns
				// rel_color_7 back to transparent together with every other frame.
				rel_color_0.setBackgroundColor(getResources().getColor( R.color.accentLight));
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

		// Index 1; its own frame is painted and frames 0 and 2 to 15 are cleared.
		color1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((TesseraPunti_Activity2)getActivity()).settacoloretesserasfondo(1);
				rel_color_0.setBackgroundColor(Color.TRANSPARENT);
				rel_color_1.setBackgroundColor(getResources().getColor( R.color.accentLight));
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

		// Index 2; only the argument and the highlighted frame differ from the listeners before
		// it.
		color2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((TesseraPunti_Activity2)getActivity()).settacoloretesserasfondo(2);
				rel_color_0.setBackgroundColor(Color.TRANSPARENT);
				rel_color_1.setBackgroundColor(Color.TRANSPARENT);
				rel_color_2.setBackgroundColor(getResources().getColor( R.color.accentLight));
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
				((TesseraPunti_Activity2)getActivity()).settacoloretesserasfondo(3);
				rel_color_0.setBackgroundColor(Color.TRANSPARENT);
				rel_color_1.setBackgroundColor(Color.TRANSPARENT);
				rel_color_2.setBackgroundColor(Color.TRANSPARENT);
				rel_color_3.setBackgroundColor(getResources().getColor( R.color.accentLight));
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

		// Index 4; the swatches do not touch stato_sfondo, which only the switch and onCreateView
		// change.
		color4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((TesseraPunti_Activity2)getActivity()).settacoloretesserasfondo(4);
				rel_color_0.setBackgroundColor(Color.TRANSPARENT);
				rel_color_1.setBackgroundColor(Color.TRANSPARENT);
				rel_color_2.setBackgroundColor(Color.TRANSPARENT);
				rel_color_3.setBackgroundColor(Color.TRANSPARENT);
				rel_color_4.setBackgroundColor(getResources().getColor( R.color.accentLight));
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
				((TesseraPunti_Activity2)getActivity()).settacoloretesserasfondo(5);
				rel_color_0.setBackgroundColor(Color.TRANSPARENT);
				rel_color_1.setBackgroundColor(Color.TRANSPARENT);
				rel_color_2.setBackgroundColor(Color.TRANSPARENT);
				rel_color_3.setBackgroundColor(Color.TRANSPARENT);
				rel_color_4.setBackgroundColor(Color.TRANSPARENT);
				rel_color_5.setBackgroundColor(getResources().getColor( R.color.accentLight));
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
				((TesseraPunti_Activity2)getActivity()).settacoloretesserasfondo(6);
				rel_color_0.setBackgroundColor(Color.TRANSPARENT);
				rel_color_1.setBackgroundColor(Color.TRANSPARENT);
				rel_color_2.setBackgroundColor(Color.TRANSPARENT);
				rel_color_3.setBackgroundColor(Color.TRANSPARENT);
				rel_color_4.setBackgroundColor(Color.TRANSPARENT);
				rel_color_5.setBackgroundColor(Color.TRANSPARENT);
				rel_color_6.setBackgroundColor(getResources().getColor( R.color.accentLight));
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
				((TesseraPunti_Activity2)getActivity()).settacoloretesserasfondo(7);
				rel_color_0.setBackgroundColor(Color.TRANSPARENT);
				rel_color_1.setBackgroundColor(Color.TRANSPARENT);
				rel_color_2.setBackgroundColor(Color.TRANSPARENT);
				rel_color_3.setBackgroundColor(Color.TRANSPARENT);
				rel_color_4.setBackgroundColor(Color.TRANSPARENT);
				rel_color_5.setBackgroundColor(Color.TRANSPARENT);
				rel_color_6.setBackgroundColor(Color.TRANSPARENT);
				rel_color_7.setBackgroundColor(getResources().getColor( R.color.accentLight));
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

		// Index 8; same pattern, frame 8 painted.
		color8.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((TesseraPunti_Activity2)getActivity()).settacoloretesserasfondo(8);
				rel_color_0.setBackgroundColor(Color.TRANSPARENT);
				rel_color_1.setBackgroundColor(Color.TRANSPARENT);
				rel_color_2.setBackgroundColor(Color.TRANSPARENT);
				rel_color_3.setBackgroundColor(Color.TRANSPARENT);
				rel_color_4.setBackgroundColor(Color.TRANSPARENT);
				rel_color_5.setBackgroundColor(Color.TRANSPARENT);
				rel_color_6.setBackgroundColor(Color.TRANSPARENT);
				rel_color_7.setBackgroundColor(Color.TRANSPARENT);
				rel_color_8.setBackgroundColor(getResources().getColor( R.color.accentLight));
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
				((TesseraPunti_Activity2)getActivity()).settacoloretesserasfondo(9);
				rel_color_0.setBackgroundColor(Color.TRANSPARENT);
				rel_color_1.setBackgroundColor(Color.TRANSPARENT);
				rel_color_2.setBackgroundColor(Color.TRANSPARENT);
				rel_color_3.setBackgroundColor(Color.TRANSPARENT);
				rel_color_4.setBackgroundColor(Color.TRANSPARENT);
				rel_color_5.setBackgroundColor(Color.TRANSPARENT);
				rel_color_6.setBackgroundColor(Color.TRANSPARENT);
				rel_color_7.setBackgroundColor(Color.TRANSPARENT);
				rel_color_8.setBackgroundColor(Color.TRANSPARENT);
				rel_color_9.setBackgroundColor(getResources().getColor( R.color.accentLight));
				rel_color_10.setBackgroundColor(Color.TRANSPARENT);
				rel_color_11.setBackgroundColor(Color.TRANSPARENT);
				rel_color_12.setBackgroundColor(Color.TRANSPARENT);
				rel_color_13.setBackgroundColor(Color.TRANSPARENT);
				rel_color_14.setBackgroundColor(Color.TRANSPARENT);		 
				rel_color_15.setBackgroundColor(Color.TRANSPARENT);
			}
		});

		// Index 10; the index passed and the painted frame must stay equal, because onCreateView's
		// switch highlights the frame from the saved index.
		color10.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((TesseraPunti_Activity2)getActivity()).settacoloretesserasfondo(10);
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
				rel_color_10.setBackgroundColor(getResources().getColor( R.color.accentLight));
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
				((TesseraPunti_Activity2)getActivity()).settacoloretesserasfondo(11);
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
				rel_color_11.setBackgroundColor(getResources().getColor( R.color.accentLight));
				rel_color_12.setBackgroundColor(Color.TRANSPARENT);
				rel_color_13.setBackgroundColor(Color.TRANSPARENT);
				rel_color_14.setBackgroundColor(Color.TRANSPARENT);		 
				rel_color_15.setBackgroundColor(Color.TRANSPARENT);
			}
		});

		color12.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((TesseraPunti_Activity2)getActivity()).settacoloretesserasfondo(12);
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
				rel_color_12.setBackgroundColor(getResources().getColor( R.color.accentLight));
				rel_color_13.setBackgroundColor(Color.TRANSPARENT);
				rel_color_14.setBackgroundColor(Color.TRANSPARENT);		 
				rel_color_15.setBackgroundColor(Color.TRANSPARENT);
			}
		});

		color13.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((TesseraPunti_Activity2)getActivity()).settacoloretesserasfondo(13);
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
				rel_color_13.setBackgroundColor(getResources().getColor( R.color.accentLight));
				rel_color_14.setBackgroundColor(Color.TRANSPARENT);		 
				rel_color_15.setBackgroundColor(Color.TRANSPARENT);
			}
		});

		// Index 14; same pattern.
		color14.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((TesseraPunti_Activity2)getActivity()).settacoloretesserasfondo(14);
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
				rel_color_14.setBackgroundColor(getResources().getColor( R.color.accentLight));		 
				rel_color_15.setBackgroundColor(Color.TRANSPARENT);
			}
		});

		// Index 15, the last palette entry and the highest value the switch in onCreateView can
		// highlight.
		color15.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((TesseraPunti_Activity2)getActivity()).settacoloretesserasfondo(15);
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
				rel_color_15.setBackgroundColor(getResources().getColor( R.color.accentLight));
			}
		});




		// Switch between a colour background and an image background
		switch_sfondo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			// Fires only for user changes or later setChecked calls, since the initial state was
			// set before this listener was attached.
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				// Reads the switch itself rather than arg1; both hold the new checked state inside
				// this callback.
				if(switch_sfondo.isChecked()){
					// Colour on: show the palette and hide the image panel, clearing the icon
					// background, which also removes any red error border.
					txtdesri.setText(getString(R.string.Inserisci_immagine2));
					linearcolore.setVisibility(LinearLayout.VISIBLE);
					relativeImmagine.setVisibility(RelativeLayout.GONE);
					txtcamera.setText(null);
					imageviewIcon.setBackgroundResource(0);
					Log.d("sfondo",""+TesseraPunti_Activity2.tesseraGlobal.colore1);
					// With no colour chosen yet (-1), colour 0 becomes the default and its frame
					// is highlighted so the palette never shows an unmarked choice; a colour
					// chosen earlier keeps its frame.
					if(TesseraPunti_Activity2.tesseraGlobal.colore1== -1){
						((TesseraPunti_Activity2)getActivity()).settacoloretesserasfondo(0);
						rel_color_0.setBackgroundColor(getResources().getColor( R.color.accentLight));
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

					((TesseraPunti_Activity2)getActivity()).stato_sfondo=1;
					((TesseraPunti_Activity2)getActivity()).settafototessera_nulla();
					// The chosen image is dropped both here and in the activity. Turning the
					// switch back off does not restore it, so controlli_immagine fails until a new
					// image is picked.
					urlfoto = null;

				}else{

					// Colour off: show the image panel, mark the background as image, and store -1
					// as the colour, the value onCreateView and the on-branch test for.
					txtdesri.setText(getString(R.string.Inserisci_immagine));
					linearcolore.setVisibility(LinearLayout.GONE);
					relativeImmagine.setVisibility(RelativeLayout.VISIBLE);
					((TesseraPunti_Activity2) getActivity()).stato_sfondo=0;
					((TesseraPunti_Activity2)getActivity()).settacoloretesserasfondo(-1);
					// The icon goes back to the camera and rimuoviimmagine to false, so the next
					// tap opens the chooser. The frames keep their old colours, but turning the
					// switch on again with colore1 at -1 resets the selection to colour 0.
					txtcamera.setText(null);
					imageviewIcon.setImageResource(R.drawable.camera);
					rimuoviimmagine=false;

				}


			}
		});



		//  TITOLO DEL TOOLBAR DELL'ACTIVITY
		Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
		// The toolbar is looked up in the activity's layout and may be absent, hence the null
		// check. A null idTessera selects the create title and any other value the edit title.
		if (toolbar != null) {
			if(((TesseraPunti_Activity2)getActivity()).idTessera == null){
				toolbar.setTitle(getString(R.string.TitoloToolbar));
			}else{
				toolbar.setTitle(getString(R.string.TitoloToolbar_modifica));
			}
		}

		//  CLICK ICON ---> CAMERA
		imageviewIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// In the remove state a tap clears urlfoto and the activity's photo, restores the
				// camera icon and leaves the remove state, so the next tap opens the chooser.
				if(rimuoviimmagine){			
					imageviewSfondo.setVisibility(View.VISIBLE);
					urlfoto=null;
				((TesseraPunti_Activity2)getActivity()).settafototessera(null);
				imageviewIcon.setImageResource(R.drawable.camera);
				txtcamera.setText(null);
				txtcamera.setTextColor(getResources().getColor( R.color.primary));
				rimuoviimmagine=false;}else{
					// Otherwise open the chooser. Clearing the background removes a red border
					// left by errorefoto1, and the label colour changes before any image is
					// chosen.
					startDialog();
					imageviewIcon.setBackgroundResource(0);
					txtcamera.setTextColor(getResources().getColor( R.color.color_tessera_11));}
			}
		});


		
		// All listeners capture this view's widgets, so they act on the current view only while
		// the fragment keeps it.
		return view;
	}


	/**
	 * PERMESSO_STORAGE means gallery and PERMESSO_CAMERA means camera, and the same codes are used
	 * as permission request codes. The outcome therefore reaches the activity's
	 * onRequestPermissionsResult under that code. Both rationale branches make the same request.
	 */
	private void gestisciPermessi(int cosastaifacendo) {
		// Any other code does nothing but close the chooser dialog.
		if (alertDialog != null)
			alertDialog.dismiss();

		// PERMESSO_STORAGE --> gallery
		if (cosastaifacendo == TesseraPunti_Activity2.PERMESSO_STORAGE) {
			// Asks for storage read access under PERMESSO_STORAGE; apri_gallery is not called
			// here, so the pick happens only if the activity's permission result handler starts
			// it.
			if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
					Manifest.permission.READ_EXTERNAL_STORAGE)) {
				ActivityCompat.requestPermissions(getActivity(),
						new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, TesseraPunti_Activity2.PERMESSO_STORAGE);
			} else {
				ActivityCompat.requestPermissions(getActivity(),
						new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, TesseraPunti_Activity2.PERMESSO_STORAGE);
			}
			
			// PERMESSO_CAMERA --> camera
		} else if (cosastaifacendo == TesseraPunti_Activity2.PERMESSO_CAMERA) {

			// Same for the camera, under PERMESSO_CAMERA.
			if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
					Manifest.permission.CAMERA)) {
				ActivityCompat.requestPermissions(getActivity(),
						new String[]{Manifest.permission.CAMERA}, TesseraPunti_Activity2.PERMESSO_CAMERA);
			} else {
				ActivityCompat.requestPermissions(getActivity(),
						new String[]{Manifest.permission.CAMERA}, TesseraPunti_Activity2.PERMESSO_CAMERA);
			}
		}
	}
	
	/**
	 * Builds the chooser with three buttons: the positive one opens the gallery, the negative one
	 * the camera, and the neutral one only closes the dialog. Permissions are checked when a
	 * button is tapped, so a permission revoked after the dialog opened still goes through
	 * gestisciPermessi.
	 */
	public void startDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.camera_title));
		builder.setMessage(getString(R.string.camera_descri));
		builder.setPositiveButton(getString(R.string.gallery_button), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// Granted storage read access opens the picker at once; otherwise the request is
				// made and this dialog is closed.
				if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					apri_gallery();
				} else {
					gestisciPermessi(TesseraPunti_Activity2.PERMESSO_STORAGE);
				}

			}
		}).create();
		builder.setNegativeButton(getString(R.string.camera_button), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// Same check for the camera permission before apri_camera.
				if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
					apri_camera();
				} else {
					gestisciPermessi(TesseraPunti_Activity2.PERMESSO_CAMERA);
				}
			}
		});
		builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// Kept so the methods this dialog triggers can dismiss it.
		alertDialog = builder.show();

	}
	
	/**
	 * Picks from the external image store. The result comes back to the activity as
	 * GALLERY_PICTURE, and this method does not touch urlfoto; that happens only when picassafoto
	 * is called with a path.
	 */
	public void apri_gallery() {
		if (alertDialog != null) {alertDialog.dismiss();}

		pictureActionIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		getActivity().startActivityForResult(pictureActionIntent, GALLERY_PICTURE);
	}
	
	public void apri_camera() {
		if (alertDialog != null) {alertDialog.dismiss();}

		// If no app can handle image capture, resolveActivity returns null and the method returns
		// without feedback.
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			try {
				// On IOException photoFile stays null, so the camera is not launched and only a
				// log line records it.
				photoFile = createImageFile();
			} catch (IOException ex) {
				Log.d("Lansatra", "Camera error:" + ex.getMessage());
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				// The authority is the package name plus ".provider", and it must match a
				// FileProvider declared for the app whose paths cover the Images folder under
				// getFilesDir, or getUriForFile throws.
				Uri photoURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", photoFile);
				// With EXTRA_OUTPUT the camera writes the full image into photoFile, whose path
				// createImageFile saved in path_fotocamera for picassafoto.
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
				Log.d("photofile", "" + photoFile);
				getActivity().startActivityForResult(takePictureIntent, CAMERA_REQUEST);
			}
		}
	}

	
	/**
	 * Creates an empty file in the Images folder under the app's private files directory and
	 * records its path. createTempFile needs that folder to exist and throws IOException
	 * otherwise, which apri_camera catches.
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		// The prefix is "JPEG_" plus the yyyyMMdd_HHmmss stamp plus "_"; createTempFile adds
		// random characters before ".jpg", so two shots in the same second still get distinct
		// names.
		String imageFileName = "JPEG_" + timeStamp + "_";


		File storageDir = new File(context.getFilesDir().getPath() + "/Images");

		File image = File.createTempFile(
				imageFileName,  /* prefix */
				".jpg",         /* suffix */
				storageDir      /* directory */
				);

		// Remember the path of the captured photo
		path_fotocamera = image.getAbsolutePath();
		// path_fotocamera now names this file and is overwritten by the next createImageFile call.
		return image;
	}
	
	
	/**
	 * Called with the source of a loaded image: "camera" compresses and stores the camera's file
	 * here, and any other value is the path of an image already compressed.
	 */
	public void picassafoto(String tipofoto) {

		// The transient label and icon are shown first, and 2.5 s later immagine_caricata switches
		// the icon to the remove state whichever branch runs below.
		immagine_caricata();

		// CAMERA
		if("camera".equals(tipofoto)){
			// The camera file is compressed into a new JPEG whose path becomes urlfoto and is
			// passed to the activity; the original capture is then deleted, so a repeated "camera"
			// call for the same shot finds no file.
			urlfoto = ImageHelper.compressImageToJpeg(path_fotocamera, context);
			((TesseraPunti_Activity2)getActivity()).settafototessera(urlfoto);
			File fdelete = new File(path_fotocamera);
			if (fdelete.exists()) {fdelete.delete();}

		}else{
			// Any other value is stored as urlfoto as it is, and this branch does not call
			// settafototessera.
			urlfoto = tipofoto;
		}
	}

	/**
	 * Returns true and copies the step's values to the activity only when both checks pass. The &&
	 * skips controlli_immagine when the title fails, so at most one error snackbar shows per call.
	 */
	public boolean controlloerrori_diretto(){


		// On failure nothing is written to the activity or tesseraGlobal.
		if(controlloerrori_testo() &&  controlli_immagine()){

			((TesseraPunti_Activity2)getActivity()).tesseraGlobal.foto=urlfoto;
			((TesseraPunti_Activity2)getActivity()).titolo = titolo.getText().toString();
			((TesseraPunti_Activity2)getActivity()).descrizione = descrizione.getText().toString();
			// celle is set from the card's max_punti, not from any widget on this screen.
			max_punti = TesseraPunti_Activity2.tesseraGlobal.max_punti;
			((TesseraPunti_Activity2)getActivity()).celle= max_punti ;

			return true;}
		else{
			return false;
		}


	}
	/**
	 * Empty title sets error 0; more than five characters passes and clears the error; one to five
	 * characters sets error 1. For example, "Caffe" (5) fails and "Caffe1" (6) passes; six spaces
	 * also pass, since neither check trims.
	 */
	private boolean controlloerrori_testo(){
		boolean iscorretta = true;

		// TextUtils.isEmpty is true only for a zero-length string here, because
		// getText().toString() is never null.
		if(TextUtils.isEmpty(titolo.getText().toString())) {
			settaerroretitolo(0);
			iscorretta= false;
		}else if( isTitleValid(titolo.getText().toString()) ){
			input_titolo.setErrorEnabled(false);		    	
		}else{
			settaerroretitolo(1);
			iscorretta= false;
		}

		return iscorretta;
	}
	
	//  controllo foto
	private boolean controlli_immagine(){
		// Depends on stato_sfondo, so it must run after onCreateView or the switch has set it for
		// the current background.
		boolean iscorretta = true;

		// A null urlfoto with an image background is the only failure: a red border and a
		// snackbar. Otherwise the normal border is restored.
		if (urlfoto==null && ((TesseraPunti_Activity2)getActivity()).stato_sfondo == 0){
			errorefoto1();
			iscorretta=false;

		}else{
			// Passing also covers a colour background with no image, and the normal border
			// replaces any red one.
			imageviewIcon.setBackgroundResource(R.drawable.bordoimageview);

		}
		return iscorretta;
	}
	
	
	private boolean isTitleValid(String title) {
		// Strictly greater than five, so the shortest accepted title has six characters.
		if(title.length() > 5){return true;}else{return false;}
	}

	/**
	 * An errore of 0 or 1 picks the field message, and any other value shows only the snackbar.
	 * getView() must be non-null, so this works only while the fragment has its view.
	 */
	public void settaerroretitolo(int errore) {
		if (errore == 0) {input_titolo.setErrorEnabled(true); input_titolo.setError(getString(R.string.ErrorTitolo1));}
		if (errore == 1) {input_titolo.setErrorEnabled(true); input_titolo.setError(getString(R.string.ErrorTitolo2));}
		Snackbar snackbar = Snackbar.make(getView(), getString(R.string.campi_non_corretti)+" \n", Snackbar.LENGTH_LONG);
		// The same fixed error colour as errorefoto1, used for both validation snackbars.
		snackbar.getView().setBackgroundColor(Color.parseColor("#E91E63"));
		snackbar.show();    
	}


	public void errorefoto1() {
		// The red border stays until the icon is tapped to pick, the switch is turned on, or
		// validation passes.
		imageviewIcon.setBackgroundResource(R.drawable.bordoimageview_red);
		Snackbar snackbar = Snackbar.make(getView(), getString(R.string.occorrefoto)+"\n", Snackbar.LENGTH_LONG);
		snackbar.getView().setBackgroundColor(Color.parseColor("#E91E63"));
		snackbar.show();    
	}
	
	/**
	 * Shows a "selected" label and loading icon, then after 2500 ms switches to the remove state.
	 * During those 2.5 s rimuoviimmagine is still false, so a tap on the icon opens the chooser
	 * again.
	 */
	private void immagine_caricata()
	{
		txtcamera.setText(getString(R.string.Immagine_selezionata));
		imageviewIcon.setImageResource(R.drawable.carica_immagine);
		// Handler() binds to the calling thread's Looper, so this must run on a thread that has
		// one, such as the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Gone from its activity meanwhile: its next view starts from the stored photo.
				if (!isAdded()) return;
				// Only now does a tap remove the image, because rimuoviimmagine becomes true here.
				txtcamera.setText(getString(R.string.Immagine_rimuovi));
				txtcamera.setTextColor(getResources().getColor( R.color.accentLight));
				imageviewIcon.setImageResource(R.drawable.delete_image);
	    		rimuoviimmagine=true;
			}
		}, 2500);

	}

}
