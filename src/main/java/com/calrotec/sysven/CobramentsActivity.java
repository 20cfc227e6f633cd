/*
 * Lets the user pick a client, lists that client's pending documents, and records, changes or
 * deletes a payment on any of them through CobrarDialog. The client comes back from
 * ClientsActivity, started in COMANDA_NOVA mode, in onActivityResult, which stores codiClient and
 * calls omple to reload the factures list that ListAdapter reads directly. Every save or delete in
 * the dialog calls omple again. Two print buttons each open an Impressora for one click and close
 * it right after: one prints payments with no client needed, the other prints the chosen client's
 * documents and does nothing until a client is set.
 */
package com.calrotec.sysven;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotec.sysven.etc.CobrarDialog;
import com.calrotec.sysven.etc.Impressora;
import com.calrotec.sysven.etc.ImprimirCobraments;
import com.calrotec.sysven.etc.ImprimirFactures;
import com.calrotec.sysven.etc.Scaler;
import com.calrotec.sysven.etc.Utils;
import com.calrotec.sysven.model.Client;
import com.calrotec.sysven.model.ClientDAO;
import com.calrotec.sysven.model.Cobrament;
import com.calrotec.sysven.model.CobramentDAO;
import com.calrotec.sysven.model.DAO;
import com.calrotec.sysven.model.Factura;
import com.calrotec.sysven.model.FacturaDAO;
import com.calrotec.sysven.model.Parametres;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Cobraments: els documents pendents (factures "F-" i albarans "A-") del client triat amb
 * ClientsActivity. Tocar un document obre el CobrarDialog per cobrar-lo o, si ja té cobrament,
 * modificar-lo o esborrar-lo. Imprimeix tots els cobraments o els documents del client.
 */
public class CobramentsActivity extends AppCompatActivity {

	/**
	 * Request code that lets onActivityResult recognise the reply from ClientsActivity.
	 */
	static final int CLIENTS_ACTIVITY = 100;

	private DAO dao;
	/**
	 * Null until a client is chosen; the print-documents button checks it before printing.
	 */
	private Integer codiClient = null;
	private TextView clientTextView;
	private ListAdapter adapter;
	/**
	 * Starts empty so no rows show before a client is picked; omple replaces the list object, and
	 * the adapter reads this field on each call instead of keeping a copy.
	 */
	private List<Factura> factures = new ArrayList<Factura>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cobraments);

		Scaler.scaleLayout(getApplicationContext(), 600, 1024, findViewById(R.id.cobraments_main), false, 1);

		dao = new DAO(getBaseContext());

		setTitle(getText(R.string.app_name) + " - " + getText(R.string.cobraments));

		Button clientButton = (Button) findViewById(R.id.cobraments_clientButton);
		clientButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CobramentsActivity.this, ClientsActivity.class);
				intent.putExtra("MODE", "COMANDA_NOVA");
				startActivityForResult(intent, CLIENTS_ACTIVITY);
			}
		});
		clientTextView = (TextView) findViewById(R.id.cobraments_clientTextView);

		ListView list = (ListView) findViewById(R.id.cobraments_list);
		adapter = new ListAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the same factures list the adapter draws, so the tapped row
				// and the document match as long as every reload is followed by
				// notifyDataSetChanged.
				cobrar(factures.get(position));
			}
		});

		Button imprimirCobramentsButton = (Button) findViewById(R.id.cobraments_imprimirCobramentsButton);
		imprimirCobramentsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The printer setting comes from the global Parametres; the printer is opened,
				// used and closed within this click.
				Impressora impressora = new Impressora(CobramentsActivity.this, Parametres.getInstance().getImpressora());
				new ImprimirCobraments(getBaseContext(), impressora).imprimir();
				impressora.close();
			}
		});

		Button imprimirFacturesButton = (Button) findViewById(R.id.cobraments_imprimirFacturesButton);
		imprimirFacturesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sense client triat no hi ha res a imprimir
				if (codiClient != null) {
					Impressora impressora = new Impressora(CobramentsActivity.this, Parametres.getInstance().getImpressora());
					new ImprimirFactures(getBaseContext(), impressora, codiClient).imprimir();
					impressora.close();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A back press from ClientsActivity returns no data, so this check leaves the previous
		// client and list untouched.
		if (requestCode == CLIENTS_ACTIVITY && data != null && data.hasExtra("CODICLIENT")) {
			// The default 0 is never used, because hasExtra was checked just before.
			codiClient = data.getIntExtra("CODICLIENT", 0);
			Client client = new ClientDAO(dao).find(codiClient);
			// If the code isn't found the label keeps its old text, but the list is still reloaded
			// for the new code.
			if (client != null)
				clientTextView.setText(client.getCodiClient() + " " + client.getNom());
			omple();
		}
	}

	/** Torna a llegir els documents pendents del client. */
	public void omple() {
		// A new list object replaces the old one; the adapter sees it because it reads the
		// factures field on each call.
		factures = new FacturaDAO(dao).list(codiClient);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Obre el diàleg de cobrament del document. Si ja té un cobrament, el diàleg el modifica o
	 * l'esborra; l'import màxim és llavors el pendent més el que ja s'hi havia cobrat.
	 */
	public void cobrar(Factura factura) {
		final CobramentDAO cobramentDAO = new CobramentDAO(dao);
		List<Cobrament> cobraments = cobramentDAO.list(factura.getId());
		final boolean modificar = cobraments.size() > 0;
		final Cobrament cobrament;
		final CobrarDialog dialog = new CobrarDialog(this);
		// Outstanding amount is pendent minus cobrat; for example 100.00 pending with 30.00
		// collected leaves 70.00.
		BigDecimal pendent = factura.getPendent().subtract(factura.getCobrat());

		if (modificar) {
			// When editing, the last payment in the list is the one changed, and its amount is
			// added back so the dialog offers the whole sum: 70.00 outstanding plus that 30.00
			// offers 100.00.
			cobrament = cobraments.get(cobraments.size() - 1);
			pendent = pendent.add(cobrament.getImportCobrat());
			dialog.setTipus(cobrament.getTipus());
			dialog.setObservacions(cobrament.getObservacions());
		} else {
			cobrament = new Cobrament();
			cobrament.setIdFactura(factura.getId());
			// A new payment takes the line after the document's highest one, e.g. a highest line
			// of 2 gives 3.
			cobrament.setLinia(cobramentDAO.maxLinia(factura.getId()) + 1);
		}
		dialog.setImportACobrar(pendent);
		dialog.setModificarImport(true);
		// Deleting is only offered when an existing payment was loaded.
		dialog.activaEsborrar(modificar);
		dialog.setCobrarListener(new CobrarDialog.CobrarListener() {
			@Override
			public void onCobrar() {
				// The listener writes into the same Cobrament chosen or built above, so update
				// acts on the loaded payment and insert on the new line.
				cobrament.setImportCobrat(dialog.getImportACobrar());
				cobrament.setTipus(dialog.getTipus());
				cobrament.setObservacions(dialog.getObservacions());
				if (modificar)
					cobramentDAO.update(cobrament);
				else
					cobramentDAO.insert(cobrament);
				// Reloads so the collected and pending columns show the change.
				omple();
			}

			@Override
			public void onEsborrar() {
				cobramentDAO.delete(cobrament);
				omple();
			}
		});
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		if (dao != null)
			dao.close();
		super.onDestroy();
	}

	// =========================================================================================== Adapter

	private class ListAdapter extends BaseAdapter {

		private Context context;

		ListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return factures.size();
		}

		@Override
		public Factura getItem(int pos) {
			return factures.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return factures.get(pos).getId();
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			// Rows alternate by position parity: even rows light grey, odd rows light blue.
			int[] colors = {Color.parseColor("#F0F0F0"), Color.parseColor("#D2E4FC")};
			if (view == null) {
				// Inflating and scaling happen only for a new view; recycled views just get new
				// colour and text.
				view = LayoutInflater.from(context).inflate(R.layout.cobrament_list_item, parent, false);
				Scaler.scaleLayout(context, view, false);
			}
			view.setBackgroundColor(colors[pos % 2]);

			// The pending column is computed the same way as in cobrar, pendent minus cobrat,
			// instead of coming preformatted like value and collected.
			Factura f = factures.get(pos);
			((TextView) view.findViewById(R.id.cobrament_item_factura)).setText(f.getFactura());
			((TextView) view.findViewById(R.id.cobrament_item_dataFactura)).setText(Utils.formatData(f.getDataFactura()));
			((TextView) view.findViewById(R.id.cobrament_item_dataVenciment)).setText(Utils.formatData(f.getDataVenciment()));
			((TextView) view.findViewById(R.id.cobrament_item_valor)).setText(f.getFmtValor());
			((TextView) view.findViewById(R.id.cobrament_item_cobrat)).setText(f.getFmtCobrat());
			((TextView) view.findViewById(R.id.cobrament_item_pendent)).setText(new DecimalFormat("#,##0.00").format(f.getPendent().subtract(f.getCobrat())));
			return view;
		}
	}
}
