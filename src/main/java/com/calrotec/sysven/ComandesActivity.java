/*
 * Shows the list of orders and opens an order's details from it. onCreate wires the history
 * checkbox, the new-order button and the list, then fills the list with current orders through
 * omple. omple queries ComandaDAO for a cursor and binds it with custom formatting. A new order
 * passes through two screens in turn: the client picker returns a client code, an order is created
 * for it, and the lines screen opens. When the lines screen returns, the list is refilled using
 * the checkbox's current state. One DAO is opened in onCreate, shared by every query and closed in
 * onDestroy.
 */
package com.calrotec.sysven;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.calrotec.sysven.etc.CursorAdapter;
import com.calrotec.sysven.etc.Scaler;
import com.calrotec.sysven.etc.Utils;
import com.calrotec.sysven.model.ComandaDAO;
import com.calrotec.sysven.model.DAO;

/**
 * Activitat que mostra la llista de comandes
 * 
 */
public class ComandesActivity extends AppCompatActivity {

	private CheckBox comandesHistoricCheckBox;
	private SimpleCursorAdapter adapter;
	private ListView comandesList;
	private Button novaComandaButton;
	/**
	 * Opened in onCreate and closed in onDestroy; every ComandaDAO built in this class wraps this
	 * same instance.
	 */
	private DAO dao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comandes);

		Scaler.scaleLayout(this.getApplicationContext(), 600, 1024,
				findViewById(R.id.comandes_main), false, 1);

		dao = new DAO(getBaseContext());

		comandesHistoricCheckBox = (CheckBox) findViewById(R.id.comandes_historicCheckBox);
		// The screen starts on current orders, which matches the omple(false) call at the end of
		// onCreate.
		comandesHistoricCheckBox.setChecked(false);
		comandesHistoricCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (comandesHistoricCheckBox.isChecked()) {
					setTitle(getText(R.string.app_name) + " - 2131492937");
					omple(true);
				} else
					omple(false);
			}
		});

		novaComandaButton = (Button) findViewById(R.id.comandes_novaComandaButton);
		novaComandaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unchecking first means that when the lines screen returns with request 200, the
				// refresh sees an unchecked box and shows current orders.
				comandesHistoricCheckBox.setChecked(false);
				Intent intent = new Intent(ComandesActivity.this,
						ClientsActivity.class);
				intent.putExtra("MODE", "COMANDA_NOVA");
				// Request code 100 routes the picker's result to the first case of
				// onActivityResult.
				startActivityForResult(intent, 100);
			}
		});

		comandesList = (ListView) findViewById(R.id.comandes_list);
		comandesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// id is the row id that the adapter reports for the tapped item.
				ComandesActivity.this.onListItemClick(id);
			}
		});
		
		omple(false);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		// Si retorna del ClientsActivity...
		case 100:

			// A result with no data or no CODICLIENT extra creates no order, so the 0 default of
			// getIntExtra is not reached.
			if (data != null && data.hasExtra("CODICLIENT")) {

				Integer idComanda = new ComandaDAO(dao).novaComanda(data
						.getIntExtra("CODICLIENT", 0));

				Intent intent = new Intent(this, LiniesComandaActivity.class);
				// The order is read back by its new id, and the stored record is passed as an
				// extra.
				intent.putExtra("COMANDA", new ComandaDAO(dao).find(idComanda));
				startActivityForResult(intent, 200);

			}

			break;

		// Si retorna del LiniesComandaActivity...
		case 200:

			// The reload keeps whichever list, current or history, was on screen.
			if (comandesHistoricCheckBox.isChecked())
				omple(true);
			else
				omple(false);

			break;

		}
	}

	/**
	 * Builds a new cursor and adapter on each call and replaces the list's adapter. The four
	 * columns map in order to the four text views of comanda_list_item.
	 */
	public void omple(boolean historic) {

		// Obtenim les comandes en un Cursor...
		Cursor cursor = new ComandaDAO(dao).list(historic);

		// Cursor Adapter que ompli la llista...
		adapter = new CursorAdapter(this, R.layout.comanda_list_item,
				cursor, new String[] { "nomClient", "data", "linies",
						"importComanda" }, new int[] {
						R.id.comanda_nomClientTextView,
						R.id.comanda_dataTextView, R.id.comanda_liniesTextView,
						R.id.comanda_importComandaTextView });

		// Formatador de la data, les línies i l'import...
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			// Returning true tells SimpleCursorAdapter the view is already filled. The final false
			// leaves nomClient to the default binding, which sets the raw text.
			public boolean setViewValue(View view, Cursor cursor,
					int columnIndex) {
				// Formatejem la columna data...
				if (columnIndex == cursor.getColumnIndex("data")) {

					((TextView) view).setText(Utils.formatData(cursor.getString(cursor.getColumnIndex("data"))));
					return true;
				}

				if (columnIndex == cursor.getColumnIndex("linies")) {

					((TextView) view).setText(", " + cursor.getInt(cursor.getColumnIndex("linies")) + " l\u00ednies");
					// A count of 3 is shown as ", 3 línies".
					return true;
				}

				if (columnIndex == cursor.getColumnIndex("importComanda")) {

					TextView tv = (TextView) view;
					Double importComanda = cursor.getDouble(cursor.getColumnIndex("importComanda"));
					if (importComanda != null)
						tv.setText(Utils.format("#,##0.00\u20ac", importComanda));

					return true;
				}

				return false;
			}

		});

		// Connectar l'Adapter...
		comandesList.setAdapter(adapter);

	}

	public void onListItemClick(long id) {
		// Passem el ID de la comanda seleccionada...
		Integer codiComanda = (int) id;

		Intent intent = new Intent(this, LiniesComandaActivity.class);
		intent.putExtra("COMANDA", new ComandaDAO(dao).find(codiComanda));
		// This uses the same request code as a new order, so closing the lines screen also
		// refreshes the list.
		startActivityForResult(intent, 200);
	}

	@Override
	protected void onDestroy() {
		if (dao != null)
			dao.close();
		super.onDestroy();
	}

}
