/*
 * Dialog that records the collection of an invoice line. The caller sets the amount, the payment
 * type, the notes and the flags before showing it, and onCreate fills the views from those fields.
 * On confirm, the edited values are written back into the same fields before
 * CobrarListener.onCobrar runs, so the listener reads them through the getters. The cbEfectiu and
 * cbTalo boxes are kept mutually exclusive. When deletion is enabled, a delete button asks for
 * confirmation and then calls onEsborrar, and the confirm button shows the guardar text.
 */
package com.calrotec.sysven.etc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.calrotec.sysven.R;

import java.math.BigDecimal;

/**
 * Fa el cobrament d'una línia de factura
 */
public class CobrarDialog extends Dialog {

	private EditText etImport;
	private EditText etObservacions;

	/**
	 * This must be set through setImportACobrar before show(), because onCreate writes it into the
	 * amount field. It is also the upper limit for what can be collected.
	 */
	private BigDecimal importACobrar;
	private CheckBox cbEfectiu;
	private CheckBox cbTalo;
	/**
	 * Payment type code. onCreate ticks cbTalo for "T" and cbEfectiu for anything else, null
	 * included. On confirm it is rewritten as "E" or "T".
	 */
	private String tipus;
	private String observacions;
	/**
	 * Set by activaEsborrar. It shows the delete button and relabels the confirm button.
	 */
	private boolean esborrar;
	private CobrarListener cobrarListener;
	private Context context;
	
	/** Indica si es pot modificar l'import a cobrar */
	private boolean modificarImport = false;

	public interface CobrarListener {
		void onCobrar();
		void onEsborrar();		
	}
	
	public CobrarDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        this.setTitle(R.string.cobrar);
        this.setContentView(R.layout.cobrar_dialog);
		Scaler.scaleLayout(context, 600, 1024, findViewById(R.id.dialeg_cobrar_main), false, 1);
        
		etImport = (EditText)findViewById(R.id.dialeg_cobrar_etImport);
		etImport.setText(importACobrar.toPlainString());
		// Unless modification was enabled, the amount is read-only, so the full amount is
		// collected.
		if (isModificarImport()) {
			etImport.setEnabled(true);
		} else {
			etImport.setEnabled(false);
		}
		
		cbEfectiu = (CheckBox)findViewById(R.id.dialeg_cobrar_cbEfectiu);
		cbTalo = (CheckBox)findViewById(R.id.dialeg_cobrar_cbTalo);

		// Checking one box unchecks the other, and unchecking one checks the other, so exactly one
		// stays ticked. The chain stops because setChecked only fires a listener when the state
		// really changes.
		cbEfectiu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					cbTalo.setChecked(false);
				}
				else{
					cbTalo.setChecked(true);
				}
			}
		});
		
		cbTalo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					cbEfectiu.setChecked(false);
				}
				else{
					cbEfectiu.setChecked(true);
				}
			}
		});
		
		// This runs after both listeners are attached, so the other box is cleared through them.
		if ("T".equals(tipus)){
			cbTalo.setChecked(true);
		}
		else{
			cbEfectiu.setChecked(true);
		}
		
		etObservacions = (EditText)findViewById(R.id.dialeg_cobrar_etObservacions);
		etObservacions.setText(observacions);

		Button btEsborrar = (Button)findViewById(R.id.dialeg_cobrar_btEsborrar);
		
		Button btCancelar = (Button)findViewById(R.id.dialeg_cobrar_btCancelar);
		btEsborrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener the delete button does nothing.
				if (cobrarListener != null) {
					
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(R.string.esborrar_cobrament);

					builder.setPositiveButton(R.string.si, new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,	int which) {
							// The listener is notified before the dismiss, and only after the user
							// confirms with the si button. The no button just closes the alert.
							cobrarListener.onEsborrar();
							dismiss();
						}
					});
					builder.setNegativeButton(R.string.no, new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,	int which) {
						}
					});
					builder.create().show();										

				}
				
			}
		});
		
		if (esborrar == true){
			btEsborrar.setVisibility(View.VISIBLE);
		}
		else{
			btEsborrar.setVisibility(View.GONE);
		}
		Button btCobrar = (Button)findViewById(R.id.dialeg_cobrar_btCobrar);
		
		if (esborrar == true){
			btCobrar.setText(R.string.guardar);
		}
		
		btCobrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener the confirm button does nothing, and the dialog stays open.
				if (cobrarListener != null) {
					
					
					setObservacions(etObservacions.getText().toString());
					BigDecimal importe;
					// Text that does not parse as a number, an empty field included, counts as
					// zero.
					try {
						importe = new BigDecimal(etImport.getText().toString());
					} catch (Exception e) {
						importe = new BigDecimal("0.0");
					}
					
					// Example: with 50.00 due, entering 60 shows an alert and keeps the dialog
					// open. Entering 30 passes, the stored amount becomes 30.00 and the listener
					// fires.
					if (importe.compareTo(importACobrar) > 0){
						Utils.alert(context, 
								R.string.alerta, 
								R.string.no_es_poden_cobrar_quantitats_superiors_a_l_import_de_la_factura);
					}
					else{
						// This overwrites the original amount with the collected one.
						setImportACobrar(importe);
						setObservacions(observacions);
						if (cbEfectiu.isChecked()){
							setTipus("E");
						}
						else{
							setTipus("T");
						}
						// The listener is called only after amount, notes and type are stored, so
						// the getters return the confirmed values.
						cobrarListener.onCobrar();
						dismiss();
					}
				}
			}
		});
		btCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
	}

	/**
	 * Enllaça amb el listener que es lligarà al botó de cobrar
	 * @param cobrarListener listener
	 */
	public void setCobrarListener(CobrarListener cobrarListener) {
		this.cobrarListener = cobrarListener;
	}

	public BigDecimal getImportACobrar() {
		return importACobrar;
	}

	public void setImportACobrar(BigDecimal importACobrar) {
		// Rounds half-up to two decimals: 12.345 becomes 12.35 and 12.344 becomes 12.34. A null
		// argument throws here.
		this.importACobrar = importACobrar.setScale(2, BigDecimal.ROUND_HALF_UP);
	}

	private boolean isModificarImport() {
		return modificarImport;
	}

	public void setModificarImport(boolean modificarImport) {
		this.modificarImport = modificarImport;
	}

	public String getObservacions() {
		return observacions;
	}

	public void setObservacions(String observacions) {
		this.observacions = observacions;
	}

	public void activaEsborrar(boolean esborrar) {
		this.esborrar = esborrar;		
	}

	public String getTipus() {
		return tipus;
	}

	public void setTipus(String tipus) {
		this.tipus = tipus;
	}
	

}
