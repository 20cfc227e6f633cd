/*
 * Lists the synced clients with a search box and, depending on the MODE extra of the starting
 * intent, either returns the tapped client or shows that client's purchase history. Each edit of
 * the search text rebuilds the adapter: digit-only text is looked up as a client code, anything
 * else, empty included, by name. A tap passes the row id as the client code to clientTriat, which
 * either finishes with CODICLIENT or opens a history dialog. The DAO lives from onCreate to
 * onDestroy.
 */
package com.calrotec.sysven;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.calrotec.sysven.etc.CursorAdapter;
import com.calrotec.sysven.etc.Scaler;
import com.calrotec.sysven.model.ClientDAO;
import com.calrotec.sysven.model.DAO;
import com.calrotec.sysven.model.HistoricDAO;

/**
 * Llista i cerca dels clients sincronitzats. En mode COMANDA_NOVA retorna el client triat com a
 * CODICLIENT; si no, en mostra l'històric de compres.
 */
public class ClientsActivity extends AppCompatActivity {

    /**
     * Shared by every query of the activity; opened in onCreate and closed in onDestroy.
     */
    protected DAO dao;
    private ListView clientsList;
    /**
     * Replaced on every search rather than refreshed.
     */
    private CursorAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clients);
        Scaler.scaleLayout(getApplicationContext(), 600, 1024, findViewById(R.id.clients_main), false, 1);
        setTitle(getText(R.string.app_name) + " - " + getText(R.string.clients));

        dao = new DAO(getBaseContext());

        EditText buscar = (EditText) findViewById(R.id.clients_buscar);
        buscar.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                omple(s.toString());
            }
        });

        clientsList = (ListView) findViewById(R.id.clients_list);
        clientsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's row id is used as the client code, cast from long to int.
                clientTriat((int) id);
            }
        });

        omple("");
    }

    /** Filtra pel codi si el text és un número, si no pel nom. */
    private void omple(String text) {
        ClientDAO clientDAO = new ClientDAO(dao);
        // The pattern needs at least one digit, so "123" searches codes while "12a" or an empty
        // text searches names.
        Cursor cursor = text.matches("\\d+") ? clientDAO.listCodiCursor(text) : clientDAO.listCursor(text);
        adapter = new CursorAdapter(this, R.layout.clients_list_item, cursor,
                new String[] { "noms" }, new int[] { R.id.clients_item_noms });
        clientsList.setAdapter(adapter);
    }

    /**
     * Only the exact MODE value COMANDA_NOVA returns the client; calling equals on the constant
     * means a missing MODE extra (null) falls through to the history dialog.
     */
    protected void clientTriat(int codiClient) {
        if ("COMANDA_NOVA".equals(getIntent().getStringExtra("MODE"))) {
            Intent resultat = new Intent();
            // Sent as an int extra, so callers read it with getIntExtra, as CobramentsActivity
            // does.
            resultat.putExtra("CODICLIENT", codiClient);
            setResult(RESULT_OK, resultat);
            finish();
            return;
        }
        // The history cursor fills a read-only list in the dialog: no item listener is given, and
        // the accept button only closes it.
        Cursor historic = new HistoricDAO(dao).list(codiClient);
        new AlertDialog.Builder(this)
                .setTitle(R.string.historic_guia)
                .setAdapter(new CursorAdapter(this, R.layout.historic_list_item, historic,
                        new String[] { "codiArticle", "descripcio", "data", "caixes", "peces", "unitats", "preu" },
                        new int[] { R.id.historic_item_article, R.id.historic_item_descripcio, R.id.historic_item_data,
                                R.id.historic_item_caixes, R.id.historic_item_peces, R.id.historic_item_unitats,
                                R.id.historic_item_preu }), null)
                .setPositiveButton(R.string.acceptar, null)
                .show();
    }

    @Override
    protected void onDestroy() {
        if (dao != null)
            dao.close();
        super.onDestroy();
    }
}
