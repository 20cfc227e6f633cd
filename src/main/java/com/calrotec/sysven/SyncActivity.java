package com.calrotec.sysven;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrotec.sysven.etc.MyBridge;
import com.calrotec.sysven.etc.Scaler;
import com.calrotec.sysven.model.ComandaDAO;
import com.calrotec.sysven.model.DAO;
import com.calrotec.sysven.model.HistoricDAO;
import com.calrotec.sysven.model.Parametres;
import com.calrotec.sysven.model.RutaDAO;

import java.lang.ref.WeakReference;

/**
 * Sincronització amb l'ERP: l'usuari tria què s'intercanvia i es fa en un thread.
 */
public class SyncActivity extends AppCompatActivity {

    private CheckBox cbIntercanvi;
    private CheckBox cbCobraments;
    private CheckBox cbFactures;
    private CheckBox cbClients;
    private CheckBox cbArticles;
    private CheckBox cbComandes;
    private Button btSincronitzar;
    private TextView tvPas;
    private ProgressBar pbProgres;
    private Thread threadSync;
    private DAO dao;
    private SyncHandler syncHandler;

    /** arg1 0: nom del pas (obj, id de text o text); 1: percentatge; 2: resultat o error. */
    static class SyncHandler extends Handler {
        private final WeakReference<SyncActivity> mTarget;

        SyncHandler(SyncActivity activity) {
            mTarget = new WeakReference<SyncActivity>(activity);
        }

        @Override
        public void handleMessage(Message m) {
            SyncActivity activity = mTarget.get();
            if (activity == null)
                return;
            switch (m.arg1) {
                case 0:
                    activity.tvPas.setText(text(activity, m.obj));
                    activity.pbProgres.setProgress(0);
                    break;
                case 1:
                    activity.pbProgres.setProgress((Integer) m.obj);
                    break;
                case 2:
                    AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                    alertDialog.setMessage(text(activity, m.obj));
                    alertDialog.setButton("OK", (Message) null);
                    alertDialog.show();
                    break;
            }
        }

        private static CharSequence text(SyncActivity activity, Object obj) {
            if (obj instanceof Integer)
                return activity.getText((Integer) obj);
            return (String) obj;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sync);
        Scaler.scaleLayout(getApplicationContext(), 600, 1024, findViewById(R.id.sync_main), false, 1);
        setTitle(getText(R.string.app_name) + " - " + getText(R.string.main_sync));

        dao = new DAO(getBaseContext());
        syncHandler = new SyncHandler(this);

        cbIntercanvi = (CheckBox) findViewById(R.id.sync_cbIntercanvi);
        cbCobraments = (CheckBox) findViewById(R.id.sync_cbCobraments);
        cbFactures = (CheckBox) findViewById(R.id.sync_cbFactures);
        cbClients = (CheckBox) findViewById(R.id.sync_cbClients);
        cbArticles = (CheckBox) findViewById(R.id.sync_cbArticles);
        cbComandes = (CheckBox) findViewById(R.id.sync_cbComandes);
        tvPas = (TextView) findViewById(R.id.sync_tvPas);
        pbProgres = (ProgressBar) findViewById(R.id.sync_pbProgres);
        btSincronitzar = (Button) findViewById(R.id.sync_btSincronitzar);

        btSincronitzar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean bInterc = cbIntercanvi.isChecked(), bCobr = cbCobraments.isChecked(),
                        bFacts = cbFactures.isChecked(), bClis = cbClients.isChecked(),
                        bArts = cbArticles.isChecked(), bComandes = cbComandes.isChecked();
                threadSync = new Thread() {
                    public void run() {
                        Parametres p = Parametres.getInstance();
                        MyBridge bridge = new MyBridge(p.getComIpLocal(), p.getComPortLocal(), p.getComIpRemota(),
                                p.getComPortRemot(), p.getDbHost(), p.getDbPort(), p.getDbNom(), p.getDbUsuari(),
                                p.getDbContrasenya());
                        // Sense rutes assignades, DAO.sync ho diu i no es fa res més.
                        boolean ambRutes = new RutaDAO(dao).rutes(bridge, null, p.getId()) > 0;
                        if (ambRutes && bComandes)
                            new ComandaDAO(dao).sync(bridge, syncHandler);
                        dao.sync(p, bridge, syncHandler, bInterc, bCobr, bFacts, bClis, bArts, false);
                        if (ambRutes && bClis)
                            new HistoricDAO(dao).sync(bridge, syncHandler, p.getId());
                        bridge.disconnect();
                    }
                };
                threadSync.start();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (dao != null)
            dao.close();
        super.onDestroy();
    }
}
