/*
 * Drives delivery of imported delivery notes through three linked lists: clients, the notes of the
 * chosen client, and the lines of the chosen note. omple reloads all three together, finds the
 * previous selections again in the new lists by client or note code, drops them when they are
 * gone, and enables or relabels the buttons from what is still selected. Row taps change the
 * selection and reload; line taps and the new-line button start ModificacioArticlesActivity or
 * EntradaArticlesActivity, and a return from either reloads. The pending checkbox filters the
 * lists, the deliver buttons toggle the state and a confirmed delete removes the chosen note.
 */
package com.calrotec.sysven;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotec.sysven.etc.Impressora;
import com.calrotec.sysven.etc.ImprimirAlbara;
import com.calrotec.sysven.etc.ImprimirFactura;
import com.calrotec.sysven.etc.Scaler;
import com.calrotec.sysven.etc.Utils;
import com.calrotec.sysven.model.Albara;
import com.calrotec.sysven.model.AlbaraDAO;
import com.calrotec.sysven.model.Article;
import com.calrotec.sysven.model.ArticleDAO;
import com.calrotec.sysven.model.Client;
import com.calrotec.sysven.model.ClientDAO;
import com.calrotec.sysven.model.DAO;
import com.calrotec.sysven.model.Parametres;

import java.util.ArrayList;
import java.util.List;

/**
 * Entregues dels albarans importats: els clients en ordre de repartiment, els albarans del client
 * triat i les línies de l'albarà triat amb el seu total. Una línia es modifica amb
 * ModificacioArticlesActivity i s'afegeix amb EntradaArticlesActivity; els albarans o tots els
 * d'un client es marquen com a entregats (i es desfà), s'esborren i s'imprimeixen.
 */
public class EntreguesActivity extends AppCompatActivity {

    /**
     * Request codes; onActivityResult reloads for either, whatever the result code.
     */
    static final int MODIFICACIO_ACTIVITY = 100;
    static final int ENTRADA_ACTIVITY = 200;

    private DAO dao;
    private CheckBox pendentsCheckBox;
    private TextView totalTextView;
    private Button entregarClientButton;
    private Button entregarAlbaraButton;
    private Button esborrarAlbaraButton;
    private Button imprimirAlbaraButton;
    private Button imprimirFacturaButton;
    private Button novaLiniaButton;

    private ListAdapter clientsAdapter;
    private ListAdapter albaransAdapter;
    private ListAdapter liniesAdapter;

    // Una fila per client (listClients), per albarà del client (listAlbarans) i per línia de
    // l'albarà (listAlbara)
    private List<Albara> clients = new ArrayList<>();
    private List<Albara> albarans = new ArrayList<>();
    private List<Albara> linies = new ArrayList<>();

    // Client i albarà triats, o null
    private Albara client = null;
    private Albara albara = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entregues);

        Scaler.scaleLayout(getApplicationContext(), 600, 1024, findViewById(R.id.entregues_main), false, 1);

        dao = new DAO(getBaseContext());

        setTitle(getText(R.string.app_name) + " - " + getString(R.string.main_entregues));

        pendentsCheckBox = (CheckBox) findViewById(R.id.entregues_pendentsCheckBox);
        pendentsCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                omple();
            }
        });

        // Clients
        ListView clientsList = (ListView) findViewById(R.id.entregues_clientsList);
        // The adapters hold no data of their own: each reads the activity list picked by its type,
        // so omple only has to replace the lists and notify.
        clientsAdapter = new ListAdapter(this, 0);
        clientsList.setAdapter(clientsAdapter);
        clientsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a client clears the chosen note, so the lines list stays empty until one
                // of this client's notes is picked.
                client = clients.get(position);
                albara = null;
                omple();
            }
        });

        // Albarans del client
        ListView albaransList = (ListView) findViewById(R.id.entregues_albaransList);
        albaransAdapter = new ListAdapter(this, 1);
        albaransList.setAdapter(albaransAdapter);
        albaransList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A full reload rather than a redraw, so the lines and the total follow the newly
                // chosen note.
                albara = albarans.get(position);
                omple();
            }
        });

        // Línies de l'albarà: modificar-ne una
        ListView liniesList = (ListView) findViewById(R.id.entregues_liniesList);
        liniesAdapter = new ListAdapter(this, 2);
        liniesList.setAdapter(liniesAdapter);
        liniesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Albara linia = linies.get(position);
                Intent intent = new Intent(EntreguesActivity.this, ModificacioArticlesActivity.class);
                // The line and the client record travel as intent extras; the client is looked up
                // by the line's client code.
                intent.putExtra("LINIAALBARA", linia);
                intent.putExtra("CLIENT", new ClientDAO(dao).find(linia.getAlbaClient()));
                startActivityForResult(intent, MODIFICACIO_ACTIVITY);
            }
        });

        totalTextView = (TextView) findViewById(R.id.entregues_totalTextView);

        entregarClientButton = (Button) findViewById(R.id.entregues_entregarClientButton);
        entregarClientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the opposite of the client row's delivered flag; the button is only
                // enabled while a client is selected, so client is set here.
                new AlbaraDAO(dao).entregarClient(client, !client.isEntregat());
                omple();
            }
        });

        entregarAlbaraButton = (Button) findViewById(R.id.entregues_entregarAlbaraButton);
        entregarAlbaraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle for the chosen note; the button is only enabled while a note is
                // selected.
                new AlbaraDAO(dao).entregarAlbara(albara, !albara.isEntregat());
                omple();
            }
        });

        esborrarAlbaraButton = (Button) findViewById(R.id.entregues_esborrarAlbaraButton);
        esborrarAlbaraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EntreguesActivity.this);
                // Asks for confirmation first; with cancelable false only the two buttons close
                // the dialog.
                builder.setMessage(R.string.segur_que_vol_esborrar_l_albara_)
                        .setCancelable(false)
                        .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                new AlbaraDAO(dao).delete(albara);
                                // The selection is cleared before reloading because the deleted
                                // note can't be found again.
                                albara = null;
                                omple();
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.create().show();
            }
        });

        imprimirAlbaraButton = (Button) findViewById(R.id.entregues_imprimirAlbaraButton);
        imprimirAlbaraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Impressora impressora = new Impressora(EntreguesActivity.this, Parametres.getInstance().getImpressora());
                // The note is printed by its note number on the printer set in Parametres.
                new ImprimirAlbara(EntreguesActivity.this, impressora, albara.getAlbaAlbara()).imprimir();
                impressora.close();
            }
        });

        imprimirFacturaButton = (Button) findViewById(R.id.entregues_imprimirFacturaButton);
        imprimirFacturaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Impressora impressora = new Impressora(EntreguesActivity.this, Parametres.getInstance().getImpressora());
                // The invoice is identified by four invoice fields of the note; the button is only
                // enabled when the invoice number is neither null nor zero.
                new ImprimirFactura(EntreguesActivity.this, impressora, albara.getFactFactura(), albara.getFactCanal(),
                        albara.getFactAny(), albara.getFactDiari()).imprimir();
                impressora.close();
            }
        });

        // Nova línia a l'albarà triat
        novaLiniaButton = (Button) findViewById(R.id.entregues_novaLiniaButton);
        novaLiniaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EntreguesActivity.this, EntradaArticlesActivity.class);
                // The note's first line row is passed as ALBARA; the button is only enabled when
                // the note has at least one line, so get(0) has a row.
                intent.putExtra("ALBARA", linies.get(0));
                intent.putExtra("CLIENT", new ClientDAO(dao).find(albara.getAlbaClient()));
                startActivityForResult(intent, ENTRADA_ACTIVITY);
            }
        });

        omple();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads whatever the result code, so a cancelled edit also refreshes.
        if (requestCode == MODIFICACIO_ACTIVITY || requestCode == ENTRADA_ACTIVITY) {
            omple();
        }
    }

    /**
     * Torna a llegir les tres llistes, mantenint el client i l'albarà triats mentre hi siguin, i el
     * total de l'albarà triat.
     */
    private void omple() {
        // Order matters: the client is resolved before its notes are listed and the note before
        // its lines, because each query uses the selection found just before it.
        AlbaraDAO albaraDAO = new AlbaraDAO(dao);
        boolean pendents = pendentsCheckBox.isChecked();

        clients = albaraDAO.listClients(pendents);
        // Rebinds client to the matching row of the new list, which getView compares by reference;
        // if the client is no longer listed it becomes null, emptying the notes and lines below.
        client = cerca(clients, client, false);

        albarans = (client != null) ? albaraDAO.listAlbarans(client.getAlbaClient(), pendents) : new ArrayList<Albara>();
        albara = cerca(albarans, albara, true);

        linies = (albara != null) ? albaraDAO.listAlbara(albara.getAlbaAlbara(), false) : new ArrayList<Albara>();
        // The total is cleared when no note is selected.
        totalTextView.setText((albara != null) ? Utils.format("#,##0.00\u20ac", albaraDAO.totalAlbara(albara).doubleValue()) : "");

        entregarClientButton.setEnabled(client != null);
        entregarClientButton.setText((client != null && client.isEntregat()) ? R.string.entregues_desentregar : R.string.entregues_entregar);
        entregarAlbaraButton.setEnabled(albara != null);
        entregarAlbaraButton.setText((albara != null && albara.isEntregat()) ? R.string.entregues_desentregar : R.string.entregues_entregar);
        esborrarAlbaraButton.setEnabled(albara != null);
        imprimirAlbaraButton.setEnabled(albara != null);
        // Needs a selected note whose invoice number is neither null nor zero.
        imprimirFacturaButton.setEnabled(albara != null && albara.getFactFactura() != null && !albara.getFactFactura().equals(0));
        // New lines need an existing line to pass on, as the new-line button shows.
        novaLiniaButton.setEnabled(albara != null && linies.size() > 0);

        // All three adapters are notified because any of the lists may have changed.
        clientsAdapter.notifyDataSetChanged();
        albaransAdapter.notifyDataSetChanged();
        liniesAdapter.notifyDataSetChanged();
    }

    /**
     * Retorna la fila de la llista amb el mateix client (o el mateix albarà) que triat, o null.
     */
    private Albara cerca(List<Albara> llista, Albara triat, boolean perAlbara) {
        // Matches by code rather than by object, since each reload builds new row objects, and
        // returns the new row so the reference checks in getView highlight it; a null selection or
        // no match gives null.
        if (triat != null) {
            for (Albara a : llista) {
                // perAlbara compares note numbers, otherwise client codes, using equals so boxed
                // values compare by value.
                if (perAlbara ? a.getAlbaAlbara().equals(triat.getAlbaAlbara()) : a.getAlbaClient().equals(triat.getAlbaClient())) {
                    return a;
                }
            }
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        if (dao != null) dao.close();
        super.onDestroy();
    }

    // =========================================================================================== Adapter

    /**
     * Adapter de les tres llistes: tipus 0 clients, 1 albarans i 2 línies.
     */
    private class ListAdapter extends BaseAdapter {

        private Context context;
        private int tipus;

        ListAdapter(Context context, int tipus) {
            this.context = context;
            this.tipus = tipus;
        }

        private List<Albara> llista() {
            // Read on every call so the adapter always sees the list object omple assigned last.
            return (tipus == 0) ? clients : (tipus == 1) ? albarans : linies;
        }

        @Override
        public int getCount() {
            return llista().size();
        }

        @Override
        public Albara getItem(int pos) {
            return llista().get(pos);
        }

        @Override
        public long getItemId(int pos) {
            // Position serves as the id, so ids are not stable across reloads.
            return pos;
        }

        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            int[] colors = {Color.parseColor("#F0F0F0"), Color.parseColor("#D2E4FC")};
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.entregues_list_item, parent, false);
                Scaler.scaleLayout(context, view, false);
            }

            Albara a = getItem(pos);
            // Reference equality works because omple sets client and albara to elements of the
            // current lists through cerca; line rows are never highlighted.
            boolean triat = (tipus == 0 && a == client) || (tipus == 1 && a == albara);
            // The selected row is drawn in yellow, the others alternate light grey and light blue.
            view.setBackgroundColor(triat ? Color.parseColor("#FFE08A") : colors[pos % 2]);

            TextView text1 = (TextView) view.findViewById(R.id.entregues_item_text1);
            TextView text2 = (TextView) view.findViewById(R.id.entregues_item_text2);
            TextView text3 = (TextView) view.findViewById(R.id.entregues_item_text3);

            if (tipus == 2) {
                // Article and client names are looked up for each drawn row, one query per row
                // drawn.
                Article article = new ArticleDAO(dao).find(a.getDealArticle());
                text1.setText(a.getDealArticle() + " " + ((article != null) ? article.getDescripcio() : ""));
                text2.setText(Utils.format("#,##0.##", a.getDealQuantitat().doubleValue()));
                text3.setText(Utils.format("#,##0.00\u20ac", a.getDealImportIvaInclos().doubleValue()));
            } else {
                if (tipus == 0) {
                    Client c = new ClientDAO(dao).find(a.getAlbaClient());
                    text1.setText(a.getAlbaClient() + " " + ((c != null) ? c.getNom() : ""));
                } else {
                    // Note rows show the note number through a formatted string resource, and both
                    // client and note rows show the delivered or pending state with an empty third
                    // column.
                    text1.setText(getString(R.string.entregues_albara, a.getAlbaAlbara()));
                }
                text2.setText(a.isEntregat() ? R.string.entregues_entregat : R.string.entregues_pendent);
                text3.setText("");
            }

            return view;
        }
    }
}
