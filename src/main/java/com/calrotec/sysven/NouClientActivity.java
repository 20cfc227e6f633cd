/*
 * Collects a new client's details in a form, checks the required text fields with Saripaar and
 * saves them through ClientDAO on a background thread. onCreate wires the views, then starts two
 * worker threads that fetch provinces and routes via ProvinciaDAO and RutaDAO over a MyBridge
 * built from the Parametres singleton. Each DAO reports back through its own Handler, which fills
 * the matching spinner on the main thread. The list fields rutes and provincies are shared between
 * the worker threads and the handlers, and are only touched while holding the activity's monitor.
 * Pressing save runs validation; only a successful pass calls gravar, whose outcome arrives at
 * SyncHandler as an arg1 code.
 */
package com.calrotec.sysven;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.calrotec.sysven.etc.MyBridge;
import com.calrotec.sysven.etc.Scaler;
import com.calrotec.sysven.etc.Utils;
import com.calrotec.sysven.model.ClientDAO;
import com.calrotec.sysven.model.DAO;
import com.calrotec.sysven.model.Parametres;
import com.calrotec.sysven.model.Provincia;
import com.calrotec.sysven.model.ProvinciaDAO;
import com.calrotec.sysven.model.Ruta;
import com.calrotec.sysven.model.RutaDAO;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Classe per afegir un nou client.
 *
 */
public class NouClientActivity extends AppCompatActivity implements Validator.ValidationListener {
    private Validator validator;
    /**
     * Only the annotated fields are checked: etNom, etDireccio and etPoblacio must be non-empty,
     * while postcode, phone, email and notes may be left blank.
     */
    @NotEmpty
    private EditText etNom;
    @NotEmpty
    private EditText etDireccio;
    private EditText etCPostal;
    @NotEmpty
    private EditText etPoblacio;
    private Spinner spProvincies;
    private EditText etTelefon;
    private EditText etEMail;
    private Spinner spRutes;
    private EditText etObservacions;
    /**
     * Assigned by the worker threads and read by the handlers, in both places inside synchronized
     * on the activity.
     */
    private List<Provincia> provincies;
    private List<Ruta> rutes;
    /**
     * One dialog is shared by both loads and the save, so setMessage overwrites the previous text
     * and whichever handler runs first dismisses it.
     */
    private ProgressDialog progressDialog;
    private SyncHandler syncHandler;
    private SyncRutesHandler syncRutesHandler;
    private SyncProvinciesHandler syncProvinciesHandler;
    private Button btGuardar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nou_client);
        setTitle(getText(R.string.app_name) + " - " + getString(R.string.nuevo_cliente));
        // Inicialitzacio del validador.
        validator = new Validator(this);
        validator.setValidationListener(this);
        // Inicialitzacio de la pantalla de progres.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the back button cannot close it; only a handler's dismiss removes it.
        progressDialog.setCancelable(false);
        // The handlers must exist before carregarProvincies and carregarRutes run, because the
        // worker threads read these fields when they call the DAOs. Being built on the main
        // thread, they deliver their messages there.
        syncHandler = new SyncHandler(this);
        syncRutesHandler = new SyncRutesHandler(this);
        syncProvinciesHandler = new SyncProvinciesHandler(this);
        Scaler.scaleLayout(getApplicationContext(), 600, 1024, findViewById(R.id.nouclient_main), false, 1f);
        // Identificacio i assignacio dels components de la vista.
        etNom = (EditText) findViewById(R.id.nouClient_etNom);
        etDireccio = (EditText) findViewById(R.id.nouClient_etDireccio);
        etCPostal = (EditText) findViewById(R.id.nouClient_etCPostal);
        etPoblacio = (EditText) findViewById(R.id.nouClient_etPoblacio);
        etTelefon = (EditText) findViewById(R.id.nouClient_etTelefono);
        etEMail = (EditText) findViewById(R.id.nouClient_etEMail);
        spRutes = (Spinner) findViewById(R.id.nouClient_spRuta);
        spProvincies = (Spinner) findViewById(R.id.nouClient_spProvincia);
        etObservacions = (EditText) findViewById(R.id.nouClient_etObservaciones);
        // Definicio del clicklistener per al boto guardar.
        btGuardar = (Button) findViewById(R.id.nouClient_tbGuardar);
        btGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs first; gravar is reached only through onValidationSucceeded, so
                // a tap with an empty required field saves nothing.
                validator.validate();
            }
        });
        // Carreguem les provincies i rutes.
        carregarProvincies();
        // Provinces are requested first, so the dialog ends up showing the routes message; both
        // threads run at once and their results may arrive in either order.
        carregarRutes();
    }

    /**
     * Carrega la llista de rutes.
     */
    public void carregarRutes() {
        progressDialog.setMessage(getString(R.string.carregant_rutes));
        progressDialog.show();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Each worker creates its own DAO and MyBridge from the Parametres values rather
                // than sharing instances with the other threads.
                DAO dao = new DAO(getBaseContext());
                Parametres parametres = Parametres.getInstance();
                MyBridge bridge = new MyBridge(parametres.getComIpLocal(), parametres.getComPortLocal(), parametres.getComIpRemota(),
                        parametres.getComPortRemot(), parametres.getDbHost(), parametres.getDbPort(),
                        parametres.getDbNom(), parametres.getDbUsuari(), parametres.getDbContrasenya());
                RutaDAO rutaDAO = new RutaDAO(dao);
                // The list posts END before it returns: the handler waits on this lock until
                // rutes is assigned.
                synchronized (NouClientActivity.this) {
                    rutes = rutaDAO.list(bridge, syncRutesHandler, NouClientActivity.this);
                    // Drops the first entry of the returned list, so the routes spinner starts
                    // from the second element; the list must be non-null and hold at least one
                    // entry here.
                    rutes.remove(0);
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Carrega la llista de provincies.
     */
    public void carregarProvincies() {
        progressDialog.setMessage(getString(R.string.carregant_provincies));
        progressDialog.show();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                DAO dao = new DAO(getBaseContext());
                Parametres parametres = Parametres.getInstance();
                MyBridge bridge = new MyBridge(parametres.getComIpLocal(), parametres.getComPortLocal(), parametres.getComIpRemota(),
                        parametres.getComPortRemot(), parametres.getDbHost(), parametres.getDbPort(),
                        parametres.getDbNom(), parametres.getDbUsuari(), parametres.getDbContrasenya());
                ProvinciaDAO provinciaDAO = new ProvinciaDAO(dao);
                synchronized (NouClientActivity.this) {
                    // Unlike routes, the whole province list is kept, so every returned entry
                    // appears in the spinner.
                    provincies = provinciaDAO.list(bridge, syncProvinciesHandler, NouClientActivity.this);
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Reads both spinner selections and all text fields on the worker thread. Both spinners must
     * already have an adapter: getSelectedItem() returns null when a spinner is empty, and the
     * save then ends with the error message.
     */
    private void gravar() {
        // The dialog stays up until SyncHandler receives a message, which dismisses it before arg1
        // is looked at.
        progressDialog.setMessage(getString(R.string.gravant_client));
        progressDialog.show();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                DAO dao = new DAO(getBaseContext());
                Parametres parametres = Parametres.getInstance();
                MyBridge bridge = new MyBridge(parametres.getComIpLocal(), parametres.getComPortLocal(), parametres.getComIpRemota(),
                        parametres.getComPortRemot(), parametres.getDbHost(), parametres.getDbPort(),
                        parametres.getDbNom(), parametres.getDbUsuari(), parametres.getDbContrasenya());
                Ruta ruta = (Ruta)spRutes.getSelectedItem();
                Provincia provincia = (Provincia)spProvincies.getSelectedItem();
                // Checked before any ClientDAO work, so a spinner with no selection ends in the
                // same alert as a failed save instead of a NullPointerException.
                if (ruta == null || provincia == null) {
                    // Rutes o províncies sense carregar: error de gravació (3)
                    syncHandler.sendMessage(syncHandler.obtainMessage(0, 3, 0));
                    return;
                }
                int rutaId = ruta.getId();
                int provinciaId = provincia.getId();
                ClientDAO clientDAO = new ClientDAO(dao);
                // Sends the raw text of each field, blanks included; syncHandler is passed so that
                // the outcome can come back as an arg1 code that SyncHandler handles (3 or 4).
                clientDAO.gravar(bridge, syncHandler, etNom.getText().toString(), etDireccio.getText().toString(), etPoblacio.getText().toString(),
                        provinciaId, rutaId, etCPostal.getText().toString(), etObservacions.getText().toString(), etTelefon.getText().toString(),
                        etEMail.getText().toString());
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    @Override
    public void onValidationSucceeded() {
        gravar();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Every failing view gets the same message resource: an EditText shows it inline through
        // setError, and any other view type falls back to a long Toast, one per error.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = getString(R.string.camp_obligatori);
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Classe handler necessaria per controlar el thread de carrega de rutes.
     *
     */
    static class SyncRutesHandler extends Handler {
        /**
         * The activity is taken from the weak reference once, at construction, and kept in the
         * activity field for every later message.
         */
        private final WeakReference<NouClientActivity> mTarget;
        private final NouClientActivity activity;

        SyncRutesHandler(NouClientActivity activity) {
            this.mTarget = new WeakReference<NouClientActivity>(activity);
            this.activity = mTarget.get();
        }
        @Override
        public void handleMessage(Message msg) {
            // Only RutaDAO.ERROR and RutaDAO.END are handled; any other arg1 is ignored and leaves
            // the progress dialog showing.
            switch (msg.arg1) {
                case RutaDAO.ERROR:
                    // no hi han dades, o ha petat l'enllaç.
                    if (activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                    Utils.alert(activity, activity.getString(R.string.error), activity.getString(R.string.error_carregant_rutes));
                    break;
                case RutaDAO.END:
                    if (activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                    // El missatge és correcte i retorna les dades, llavors fem el puzle.
                    ArrayAdapter<Ruta> adapter;
                    // Entering this block waits until the loader thread leaves its own, so rutes
                    // is already assigned and trimmed by remove(0) before the adapter wraps it.
                    synchronized (activity) {
                        adapter = new ArrayAdapter<Ruta>(activity, R.layout.spinner_list, activity.rutes);
                    }
                    // The same layout serves the closed spinner and its drop-down rows; the
                    // adapter displays each Ruta through its toString.
                    adapter.setDropDownViewResource(R.layout.spinner_list);
                    activity.spRutes.setAdapter(adapter);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Classe handler necessaria per controlar el thread de carrega de provincies.
     *
     */
    static class SyncProvinciesHandler extends Handler {
        private final WeakReference<NouClientActivity> mTarget;
        private final NouClientActivity activity;

        SyncProvinciesHandler(NouClientActivity activity) {
            this.mTarget = new WeakReference<NouClientActivity>(activity);
            this.activity = mTarget.get();
        }
        @Override
        public void handleMessage(Message msg) {
            // Mirrors SyncRutesHandler: only ProvinciaDAO.ERROR and END act, and each dismisses
            // the shared dialog first.
            switch (msg.arg1) {
                case ProvinciaDAO.ERROR:
                    // no hi han dades, o ha petat l'enllaç.
                    if (activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                    Utils.alert(activity, activity.getString(R.string.error), activity.getString(R.string.error_carregant_provincies));
                    break;
                case ProvinciaDAO.END:
                    if (activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                    // El missatge és correcte i retorna les dades, llavors fem el puzle.
                    ArrayAdapter<Provincia> adapter;
                    synchronized (activity) {
                        adapter = new ArrayAdapter<Provincia>(activity, R.layout.spinner_list, activity.provincies);
                    }
                    adapter.setDropDownViewResource(R.layout.spinner_list);
                    activity.spProvincies.setAdapter(adapter);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Handler necessari per a la sincronització del progress dialog.
     *
     */
    static class SyncHandler extends Handler {
        private final WeakReference<NouClientActivity> mTarget;
        private final NouClientActivity activity;

        SyncHandler(NouClientActivity activity) {
            this.mTarget = new WeakReference<NouClientActivity>(activity);
            this.activity = mTarget.get();
        }
        @Override
        public void handleMessage(Message msg) {
            // Dismissed for every message before the code is checked, unlike the two loading
            // handlers, which dismiss only on their known codes.
            if (activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            switch (msg.arg1) {
                // Code 3 comes both from a failed save and from gravar when a spinner has no
                // selection.
                case 3:
                    // no hi han dades, o ha petat l'enllaç.
                    Utils.alert(activity, activity.getString(R.string.error), activity.getString(R.string.error_guardant_client));
                    break;
                case 4:
                    // Code 4 shows a confirmation whose OK button closes the dialog and then
                    // finishes the activity.
                    final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                    alertDialog.setTitle(activity.getString(R.string.nou_client));
                    alertDialog.setMessage(activity.getString(R.string.client_guardat));
                    alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            activity.finish();
                        }
                    });
                    alertDialog.show();
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
