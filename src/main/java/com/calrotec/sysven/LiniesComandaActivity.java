/*
 * Shows one order's header and lines for its client, and lets the user change its channel, add or
 * edit lines, edit notes or delete it. The order arrives as the COMANDA intent extra; the client
 * is then looked up by code, and an order whose historic flag is "S" gets its editing controls
 * disabled. Adding and editing lines happens in EntradaArticlesActivity. When that returns, the
 * order is re-read and omple rebuilds the cursor-backed list and the total. The channel is saved
 * when it is clicked, the notes on back press, and one DAO serves all of it until onDestroy.
 */
package com.calrotec.sysven;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calrotec.sysven.etc.CursorAdapter;
import com.calrotec.sysven.etc.Scaler;
import com.calrotec.sysven.etc.Utils;
import com.calrotec.sysven.model.Client;
import com.calrotec.sysven.model.ClientDAO;
import com.calrotec.sysven.model.Comanda;
import com.calrotec.sysven.model.ComandaDAO;
import com.calrotec.sysven.model.DAO;
import com.calrotec.sysven.model.LiniaComanda;
import com.calrotec.sysven.model.LiniaComandaDAO;

import java.text.DecimalFormat;

public class LiniesComandaActivity extends AppCompatActivity {

    /**
     * Shared by every query and update on this screen; closed in onDestroy.
     */
    private DAO dao;
    private Comanda comanda;
    private Client client;

    private CheckBox canalCheckBox;
    private Button novaLiniaButton;
    private EditText observacionsEditText;
    private TextView totalComandaTextView;
    private ListView liniesComandaList;

    /**
     * Empty unless the order is historic, in which case it is inserted into the title before the
     * number.
     */
    private String msgHistoric = "";

    private SimpleCursorAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.linies_comanda);

        dao = new DAO(getBaseContext());

        Scaler.scaleLayout(getApplicationContext(), 600, 1024, findViewById(R.id.linies_comanda_main), false, 1.0f);

        // client is set only when this extra is present; everything below reads comanda and client
        // without further checks.
        comanda = (Comanda) getIntent().getSerializableExtra("COMANDA");
        if (comanda != null) {
            client = new ClientDAO(dao).find(comanda.getCodiClient());
        }
        // "S" is the only value treated as historic here; the same test disables the channel box,
        // the new-line button and the notes field.
        if (comanda.getHistoric().equals("S")) {
            msgHistoric = getString(R.string.hist_ric_) + " ";
        }
        setTitle(getText(R.string.app_name) + " - " + getString(R.string.linies_comanda) + " " + msgHistoric + "Nº " + comanda.getCodiComanda().toString());

        canalCheckBox = (CheckBox) findViewById(R.id.linies_comanda_canalCheckBox);
        // Channel "2" shows as ticked and any other value as unticked; a click writes "2" or "1"
        // back.
        if (comanda.getCanal().equals("2")) {
            canalCheckBox.setChecked(true);
        } else {
            canalCheckBox.setChecked(false);
        }

        canalCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canalCheckBox.isChecked()) {
                    comanda.setCanal("2");
                } else {
                    comanda.setCanal("1");
                }
                // The channel is written to the database right away, not when leaving the screen.
                new ComandaDAO(dao).canviarCanal(comanda.getCodiComanda(), comanda.getCanal());
            }
        });
        if (comanda.getHistoric().equals("S")) {
            canalCheckBox.setEnabled(false);
        }

        novaLiniaButton = (Button) findViewById(R.id.linies_comanda_novaLiniaButton);
        novaLiniaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LiniesComandaActivity.this, EntradaArticlesActivity.class);
                intent.putExtra("MODE", "NOVALINIA");
                intent.putExtra("COMANDA", comanda);
                intent.putExtra("CLIENT", client);
                // Request code 100 for a new line and 200 for an edit; onActivityResult ignores
                // both codes and reloads for either.
                startActivityForResult(intent, 100);
            }
        });
        if (comanda.getHistoric().equals("S")) {
            novaLiniaButton.setEnabled(false);
        }

        TextView codiClient = (TextView) findViewById(R.id.linies_comanda_codiClientTextView);
        TextView nom = (TextView) findViewById(R.id.linies_comanda_nomTextView);
        TextView domicili = (TextView) findViewById(R.id.linies_comanda_domiciliTextView);
        TextView codiPostal = (TextView) findViewById(R.id.linies_comanda_codiPostalTextView);
        TextView poblacio = (TextView) findViewById(R.id.linies_comanda_poblacioTextView);
        codiClient.setText(client.getCodiClient().toString());
        nom.setText(client.getNom() + "\n" + client.getRaoSocial());
        domicili.setText(client.getDomicili());
        codiPostal.setText(client.getCodiPostal());
        poblacio.setText(client.getPoblacio());

        observacionsEditText = (EditText) findViewById(R.id.linies_comanda_observacionsEditText);
        observacionsEditText.setText(comanda.getObservacions());
        if (comanda.getHistoric().equals("S")) {
            observacionsEditText.setEnabled(false);
        }

        liniesComandaList = (ListView) findViewById(R.id.linies_comanda_list);

        liniesComandaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // getItem returns the adapter's cursor moved to this row, from which only the line
                // number is read to fetch the full LiniaComanda.
                Cursor item = (Cursor) adapter.getItem(pos);
                Integer linia = item.getInt(item.getColumnIndex("linia"));
                LiniaComanda lc = new LiniaComandaDAO(dao).find(comanda.getCodiComanda(), linia);
                Intent intent = new Intent(LiniesComandaActivity.this, EntradaArticlesActivity.class);
                intent.putExtra("MODE", "EDITARLINIA");
                intent.putExtra("COMANDA", comanda);
                intent.putExtra("CLIENT", client);
                intent.putExtra("LINIACOMANDA", lc);
                startActivityForResult(intent, 200);
            }
        });

        omple();
    }

    /**
     * Rebuilds the line list from a fresh cursor for the current order and refreshes the total
     * shown, so it is called both at creation and after every return from the entry screen.
     */
    public void omple() {
        LiniaComandaDAO liniaComandaDAO = new LiniaComandaDAO(dao);
        Cursor cursor = liniaComandaDAO.list(comanda.getCodiComanda());
        // Each column name is bound to the view at the same index in the to array.
        String[] from = {"codiArticle", "descripcio", "unitats", "mesura", "importLinia"};
        int[] to = {R.id.linia_comanda_codiArticle, R.id.linia_comanda_descripcioArticle, R.id.linia_comanda_unitats, R.id.linia_comanda_mesura, R.id.linia_comanda_import};
        // The previous list's cursor is closed before the new one replaces it
        if (adapter != null) adapter.getCursor().close();
        adapter = new CursorAdapter(this, R.layout.linia_comanda_list_item, cursor, from, to);
        liniesComandaList.setAdapter(adapter);
        // Returning true tells the adapter the column is handled; false leaves the default text
        // binding for the other columns.
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                if (columnIndex == cursor.getColumnIndex("importLinia")) {
                    TextView textView = (TextView) view;
                    Double importLinia = cursor.getDouble(cursor.getColumnIndex("importLinia"));
                    if (importLinia != null) {
                        String str = Utils.format("#,##0.00€", importLinia);
                        textView.setText(str);
                    }
                    return true;
                } else if (columnIndex == cursor.getColumnIndex("mesura")) {
                    TextView textView = (TextView) view;
                    Integer mesura = cursor.getInt(cursor.getColumnIndex("mesura"));
                    if (mesura != null) {
                        switch (mesura) {
                            case 2:
                                textView.setText("P");
                                break;
                            case 3:
                                textView.setText("C");
                                break;
                            default:
                                textView.setText("U");
                                break;
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        totalComandaTextView = (TextView) findViewById(R.id.linies_comanda_totalTextView);
        DecimalFormat dcf = new DecimalFormat("#,##0.00€");
        // The total comes from the order header, not from summing the lines, which is why
        // onActivityResult re-reads the order before calling omple. Using the default locale's
        // symbols, 1234.5 shows as 1,234.50€ under English separators.
        totalComandaTextView.setText(dcf.format(comanda.getImportComanda()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.layout.menu_linies_comanda, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Only Yes deletes; it then shows a centred toast and closes the screen.
            case R.id.menu_linies_comanda_esborrarComanda:
                // ESBORRA LA COMANDA
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.segur_que_vol_esborrar_la_comanda_)
                        .setCancelable(false)
                        .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                new ComandaDAO(dao).delete(comanda.getCodiComanda());
                                Toast toast = Toast.makeText(LiniesComandaActivity.this, R.string.comanda_esborrada, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Recarregar la capçalera
        comanda = new ComandaDAO(dao).find(comanda.getCodiComanda());
        // Actualitzar la llista de lineas i también el total de la comanda
        omple();
    }

    @Override
    public void onBackPressed() {
        // The notes are saved only here, so leaving the screen by any other route does not store
        // edits to the field.
        new ComandaDAO(dao).gravarObservacions(comanda.getCodiComanda(), observacionsEditText.getText().toString());
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (dao != null) dao.close();
        super.onDestroy();
    }
}
