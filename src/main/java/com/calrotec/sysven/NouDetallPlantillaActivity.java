/*
 * Lets the user edit the seven per-day quantities of a Plantilla received in the launching Intent,
 * and saves it through PlantillaDAO on a background thread. onCreate reads the Serializable extra
 * "PLANTILLA", shows its article and description, and fills one EditText per weekday with the
 * current amounts; the save button calls gravar. gravar parses every field as a BigDecimal, writes
 * the values back into the same Plantilla object and calls PlantillaDAO.insert. Its result reaches
 * SyncHandler as an arg1 code that either raises an alert or shows a toast and finishes.
 * DeleteHandler follows the same pattern for codes 3 and 4.
 */
package com.calrotec.sysven;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calrotec.sysven.etc.MyBridge;
import com.calrotec.sysven.etc.Scaler;
import com.calrotec.sysven.etc.Utils;
import com.calrotec.sysven.model.DAO;
import com.calrotec.sysven.model.Parametres;
import com.calrotec.sysven.model.Plantilla;
import com.calrotec.sysven.model.PlantillaDAO;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;

public class NouDetallPlantillaActivity extends AppCompatActivity {
    /**
     * Taken from the Intent in onCreate; gravar overwrites its quantities in place before insert.
     */
    private Plantilla plantilla;
    private ProgressDialog progressDialog;
    private TextView tvDescripcio;
    private EditText etDl;
    private EditText etDm;
    private EditText etDx;
    private EditText etDj;
    private EditText etDv;
    private EditText etDs;
    private EditText etDg;
    private Button btGuardar;
    private SyncHandler syncHandler;
    private DeleteHandler deleteHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nou_detall_plantilla);
        setTitle(getText(R.string.app_name) + " - " + getString(R.string.plantilles));
        // Creem la pantalla de progres.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        // Creem el handler necessari per a la sincronització.
        syncHandler = new SyncHandler(this);
        deleteHandler = new DeleteHandler(this);
        Scaler.scaleLayout(getApplicationContext(), 600, 1024, findViewById(R.id.nou_detall_plantilla_main), false, 1f);
        // Agafem la plantilla de l'intent.
        Intent intent = getIntent();
        // The extra must be present and every quantity getter must return a non-null BigDecimal,
        // or the setText calls below throw NullPointerException and onCreate fails.
        plantilla = (Plantilla)intent.getSerializableExtra("PLANTILLA");
        // Identifiquem els components de la vista.
        tvDescripcio = (TextView) findViewById(R.id.nou_detall_plantilla_descripcio);
        etDl = (EditText) findViewById(R.id.nou_detall_plantilla_dl);
        etDm = (EditText) findViewById(R.id.nou_detall_plantilla_dm);
        etDx = (EditText) findViewById(R.id.nou_detall_plantilla_dx);
        etDj = (EditText) findViewById(R.id.nou_detall_plantilla_dj);
        etDv = (EditText) findViewById(R.id.nou_detall_plantilla_dv);
        etDs = (EditText) findViewById(R.id.nou_detall_plantilla_ds);
        etDg = (EditText) findViewById(R.id.nou_detall_plantilla_dg);
        // Carreguem les dades de la plantilla en els components.
        tvDescripcio.setText(plantilla.getArticle() + " - " + plantilla.getDescripcio());
        // toPlainString avoids exponent form: a stored 1E+1 is shown as 10, so the field can be
        // parsed back by new BigDecimal in gravar.
        etDl.setText(plantilla.getQtDilluns().toPlainString());
        etDm.setText(plantilla.getQtDimarts().toPlainString());
        etDx.setText(plantilla.getQtDimecres().toPlainString());
        etDj.setText(plantilla.getQtDijous().toPlainString());
        etDv.setText(plantilla.getQtDivendres().toPlainString());
        etDs.setText(plantilla.getQtDissabte().toPlainString());
        etDg.setText(plantilla.getQtDiumenge().toPlainString());
        btGuardar = (Button) findViewById(R.id.nou_detall_plantilla_tbGuardar);
        btGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gravar();
            }
        });
    }

    /**
     * Grava la plantilla a la base de dades.
     */
    private void gravar() {
        progressDialog.setMessage(getString(R.string.gravant_plantilla));
        progressDialog.show();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Agafem els parametres de configuracio.
                DAO dao = new DAO(getBaseContext());
                Parametres parametres = Parametres.getInstance();
                MyBridge bridge = new MyBridge(parametres.getComIpLocal(), parametres.getComPortLocal(), parametres.getComIpRemota(),
                        parametres.getComPortRemot(), parametres.getDbHost(), parametres.getDbPort(),
                        parametres.getDbNom(), parametres.getDbUsuari(), parametres.getDbContrasenya());
                // Asignem les noves quantitats.
                try {
                    // Each field is parsed on the worker thread straight from its EditText: "2.5"
                    // parses, while "", "2,5" or plain text throw NumberFormatException. The
                    // setters run in order, so a failure in, say, the fourth field leaves the
                    // first three already changed on plantilla, even though insert is never
                    // reached.
                    plantilla.setQtDilluns(new BigDecimal(etDl.getText().toString()));
                    plantilla.setQtDimarts(new BigDecimal(etDm.getText().toString()));
                    plantilla.setQtDimecres(new BigDecimal(etDx.getText().toString()));
                    plantilla.setQtDijous(new BigDecimal(etDj.getText().toString()));
                    plantilla.setQtDivendres(new BigDecimal(etDv.getText().toString()));
                    plantilla.setQtDissabte(new BigDecimal(etDs.getText().toString()));
                    plantilla.setQtDiumenge(new BigDecimal(etDg.getText().toString()));
                } catch (NumberFormatException e) {
                    // Una quantitat buida o no numèrica: error de gravació (3)
                    syncHandler.sendMessage(syncHandler.obtainMessage(0, PlantillaDAO.ERROR, 0));
                    return;
                }
                // Gravem la plantilla.
                PlantillaDAO plantillaDAO = new PlantillaDAO(dao);
                // syncHandler receives the outcome, and SyncHandler acts only on
                // PlantillaDAO.ERROR and END.
                plantillaDAO.insert(bridge, syncHandler, plantilla);
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Classe handler necessaria per controlar el thread de gravacio de la plantilla.
     *
     */
    static class SyncHandler extends Handler {
        private final WeakReference<NouDetallPlantillaActivity> mTarget;
        private final NouDetallPlantillaActivity activity;

        SyncHandler(NouDetallPlantillaActivity activity) {
            this.mTarget = new WeakReference<NouDetallPlantillaActivity>(activity);
            this.activity = mTarget.get();
        }
        @Override
        public void handleMessage(Message msg) {
            // Dismissed for any message before arg1 is checked, including the ERROR that gravar
            // sends after a parse failure.
            if (activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            switch (msg.arg1) {
                case PlantillaDAO.ERROR:
                    // no hi han dades, o ha petat l'enllaç.
                    Utils.alert(activity, activity.getString(R.string.error), activity.getString(R.string.error_guardant_plantilla));
                    break;
                case PlantillaDAO.END:
                    // El missatge és correcte.
                    Toast.makeText(activity, activity.getString(R.string.plantilla_guardada), Toast.LENGTH_LONG).show();
                    // Finishing only on END keeps the activity open after an error, so the user
                    // can correct the quantities and save again.
                    activity.finish();
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Classe Handler per a l'esborrat de la plantilla de la base de dades.
     *
     */
    static class DeleteHandler extends Handler {
        /**
         * Same pattern as SyncHandler but with literal codes: 3 shows the delete-error alert, 4
         * shows a toast and finishes, and any other code only dismisses the dialog.
         */
        private final WeakReference<NouDetallPlantillaActivity> mTarget;
        private final NouDetallPlantillaActivity activity;

        DeleteHandler(NouDetallPlantillaActivity activity) {
            this.mTarget = new WeakReference<NouDetallPlantillaActivity>(activity);
            this.activity = mTarget.get();
        }
        @Override
        public void handleMessage(Message msg) {
            if (activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            switch (msg.arg1) {
                case 3:
                    // no hi han dades, o ha petat l'enllaç.
                    Utils.alert(activity, activity.getString(R.string.error), activity.getString(R.string.error_borrando_plantilla));
                    break;
                case 4:
                    // El missatge és correcte.
                    Toast.makeText(activity, activity.getString(R.string.plantilla_esborrada), Toast.LENGTH_LONG).show();
                    activity.finish();
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
