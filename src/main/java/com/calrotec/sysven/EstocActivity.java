/*
 * Shows per-article stock figures from the imported delivery notes and prints them on demand. The
 * radio group picks which of three AlbaraDAO queries fills estocs, reserve, total or otherwise
 * distribution, and each change reruns omple, which replaces the list and notifies the adapter.
 * The print button passes that same list and the checked option's label as title, so the printout
 * matches the screen. The DAO lives from onCreate to onDestroy.
 */
package com.calrotec.sysven;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calrotec.sysven.etc.Impressora;
import com.calrotec.sysven.etc.ImprimirEstoc;
import com.calrotec.sysven.etc.Scaler;
import com.calrotec.sysven.model.AlbaraDAO;
import com.calrotec.sysven.model.DAO;
import com.calrotec.sysven.model.Estoc;
import com.calrotec.sysven.model.Parametres;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Estoc dels albarans importats: el de reserva, el de repartiment o el total, segons el que triï
 * l'usuari, i n'imprimeix el que es mostra.
 */
public class EstocActivity extends AppCompatActivity {

    private DAO dao;
    private RadioGroup tipusRadioGroup;
    private ListAdapter adapter;
    /**
     * Replaced, not modified, by omple; the adapter and the print button both read this field.
     */
    private List<Estoc> estocs = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.estoc);

        Scaler.scaleLayout(getApplicationContext(), 600, 1024, findViewById(R.id.estoc_main), false, 1);

        dao = new DAO(getBaseContext());

        setTitle(getText(R.string.app_name) + " - " + getString(R.string.main_estoc));

        tipusRadioGroup = (RadioGroup) findViewById(R.id.estoc_tipusRadioGroup);
        tipusRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                omple();
            }
        });

        ListView listView = (ListView) findViewById(R.id.estoc_list);
        adapter = new ListAdapter(this);
        listView.setAdapter(adapter);

        Button imprimirButton = (Button) findViewById(R.id.estoc_imprimirButton);
        imprimirButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked option's visible label becomes the printout title.
                String titol = ((RadioButton) findViewById(tipusRadioGroup.getCheckedRadioButtonId())).getText().toString();
                Impressora impressora = new Impressora(EstocActivity.this, Parametres.getInstance().getImpressora());
                // Prints the same list object shown on screen.
                new ImprimirEstoc(EstocActivity.this, impressora, estocs, titol).imprimir();
                impressora.close();
            }
        });

        // The first fill uses whichever option the layout checks.
        omple();
    }

    private void omple() {
        AlbaraDAO albaraDAO = new AlbaraDAO(dao);
        // Any id other than reserve or total, -1 for no checked button included, falls to
        // distribution stock.
        int id = tipusRadioGroup.getCheckedRadioButtonId();
        if (id == R.id.estoc_reservaRadioButton) {
            estocs = albaraDAO.estocReserva();
        } else if (id == R.id.estoc_totalRadioButton) {
            estocs = albaraDAO.estocTotal();
        } else {
            estocs = albaraDAO.estocRepartiment();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        if (dao != null) dao.close();
        super.onDestroy();
    }

    // =========================================================================================== Adapter

    private class ListAdapter extends BaseAdapter {

        private Context context;
        /**
         * One formatter per adapter, reused for every row; with the default locale's symbols
         * 1234.5 shows as 1,234.50 and 0 as 0.00.
         */
        private DecimalFormat df = new DecimalFormat("###,##0.00");

        ListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return estocs.size();
        }

        @Override
        public Estoc getItem(int pos) {
            return estocs.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            int[] colors = {Color.parseColor("#F0F0F0"), Color.parseColor("#D2E4FC")};
            // Inflating and scaling happen only for new views; recycled ones are just refilled.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.estoc_list_item, parent, false);
                Scaler.scaleLayout(context, view, false);
            }
            // Row colour alternates by position: even rows light grey, odd rows light blue.
            view.setBackgroundColor(colors[pos % 2]);

            // The three numeric columns (loaded, delivered, stock) share the formatter, so all
            // show two decimals.
            Estoc e = estocs.get(pos);
            ((TextView) view.findViewById(R.id.estoc_item_codi)).setText(e.getCodiArticle());
            ((TextView) view.findViewById(R.id.estoc_item_descripcio)).setText(e.getDescripcio());
            ((TextView) view.findViewById(R.id.estoc_item_carregat)).setText(df.format(e.getCargado()));
            ((TextView) view.findViewById(R.id.estoc_item_entregat)).setText(df.format(e.getEntregado()));
            ((TextView) view.findViewById(R.id.estoc_item_estoc)).setText(df.format(e.getEstoc()));

            return view;
        }
    }
}
