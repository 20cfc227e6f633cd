/*
 * Builds and saves a new ClientPlantilla for the Client passed in the "CLIENT" extra. On creation
 * a background thread loads the TipusAlbara list, and SyncTipusAlbaraHandler binds it to the
 * spinner. The save button runs Saripaar validation; on success gravar starts a second thread that
 * builds the ClientPlantilla from the spinner and both text fields and inserts it, and SyncHandler
 * then shows the outcome or closes the activity. One ProgressDialog is shown before each thread
 * starts and dismissed by whichever handler gets the result, and tipusAlbarans is passed between
 * the loading thread and its handler under the activity's monitor.
 */
package com.calrotec.sysven;

import android.app.ProgressDialog;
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
import com.calrotec.sysven.model.Client;
import com.calrotec.sysven.model.ClientPlantilla;
import com.calrotec.sysven.model.DAO;
import com.calrotec.sysven.model.Parametres;
import com.calrotec.sysven.model.PlantillaDAO;
import com.calrotec.sysven.model.TipusAlbara;
import com.calrotec.sysven.model.TipusAlbaraDAO;

import java.lang.ref.WeakReference;
import java.util.List;

public class NovaPlantillaActivity extends AppCompatActivity implements Validator.ValidationListener {

    private Spinner spTipusAlbara;
    @NotEmpty
    private EditText etExpedicio;
    private EditText etDescripcio;
    private Button btGuardar;
    /**
     * One dialog serves both the load and the save; it is not cancelable, so only the handlers can
     * close it.
     */
    private ProgressDialog progressDialog;
    private SyncHandler syncHandler;
    private SyncTipusAlbaraHandler syncTipusAlbaraHandler;
    /**
     * Written by the loading thread and read by SyncTipusAlbaraHandler on the UI thread; both do
     * so while holding the activity's monitor.
     */
    private List<TipusAlbara> tipusAlbarans;
    /**
     * Read once from the "CLIENT" extra and passed unchanged to insertPlantilla when saving.
     */
    private Client client;
    private Validator validator;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nova_plantilla);
        setTitle(getText(R.string.app_name)+" - "+getString(R.string.nova_plantilla));

        // The Validator checks the annotated fields of this activity, and each validate() call
        // reports back through the two listener methods below.
        validator = new Validator(this);
        validator.setValidationListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        // Both handlers are built on the UI thread, so messages the worker threads send them are
        // handled there, where views may be touched.
        syncHandler = new SyncHandler(this);
        syncTipusAlbaraHandler = new SyncTipusAlbaraHandler(this);

        client = (Client) getIntent().getSerializableExtra("CLIENT");

        Scaler.scaleLayout(this.getApplicationContext(), 600, 1024, this.findViewById(R.id.nova_plantilla_main), false, 1);

        spTipusAlbara = (Spinner)this.findViewById(R.id.nova_plantilla_spTipusAlbara);
        etExpedicio = (EditText)this.findViewById(R.id.nova_plantilla_etExpedicio);
        etDescripcio = (EditText)this.findViewById(R.id.nova_plantilla_etDescripcio);
        btGuardar = (Button)this.findViewById(R.id.nova_plantilla_tbGuardar);
        btGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outcome arrives through onValidationSucceeded or onValidationFailed, never
                // as a return value here.
                validator.validate();
            }
        });

        // Loading starts only after the spinner is found, so the handler has a view to bind the
        // list to.
        carregarTipusAlbara();
    }

    public void carregarTipusAlbara()
    {
        // The dialog is shown on the UI thread before the worker starts, so it is already visible
        // when either handler checks it.
        progressDialog.setMessage(getString(R.string.carregant_tipusAlbara));
        progressDialog.show();

        Runnable runnable = new Runnable()
        {
            public void run()
            {
                // Each run builds its own DAO and MyBridge from the Parametres values current when
                // the thread runs.
                DAO dao = new DAO(getBaseContext());
                Parametres p = Parametres.getInstance();
                MyBridge bridge = new MyBridge(p.getComIpLocal(),
                                               p.getComPortLocal(),
                                               p.getComIpRemota(),
                                               p.getComPortRemot(),
                                               p.getDbHost(),
                                               p.getDbPort(),
                                               p.getDbNom(),
                                               p.getDbUsuari(),
                                               p.getDbContrasenya());

                TipusAlbaraDAO taDAO = new TipusAlbaraDAO(dao);
                // TipusAlbaraDAO.list reports through syncTipusAlbaraHandler. The list it returns
                // is the one case 4 binds to the spinner; case 4 waits on this lock, because the
                // list posts END before it returns.
                synchronized (NovaPlantillaActivity.this) {
                    tipusAlbarans = taDAO.list(bridge, syncTipusAlbaraHandler, NovaPlantillaActivity.this);
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();

    }


    /**
     * Reads the form on a worker thread and inserts the row; every outcome, including a bad form,
     * goes to SyncHandler, which dismisses the dialog shown here.
     */
    private void gravar()
    {
        progressDialog.setMessage(getString(R.string.gravant_plantilla));
        progressDialog.show();

        Runnable runnable = new Runnable()
        {
            public void run()
            {
                DAO dao = new DAO(getBaseContext());
                Parametres p = Parametres.getInstance();
                MyBridge bridge = new MyBridge(p.getComIpLocal(),
                        p.getComPortLocal(),
                        p.getComIpRemota(),
                        p.getComPortRemot(),
                        p.getDbHost(),
                        p.getDbPort(),
                        p.getDbNom(),
                        p.getDbUsuari(),
                        p.getDbContrasenya());

                // getSelectedItem returns null when the type list never loaded or is empty, and
                // that null then fails at getId() inside the try below.
                TipusAlbara selTipusAlbara = (TipusAlbara)spTipusAlbara.getSelectedItem();
                ClientPlantilla plantilla = new ClientPlantilla();
                try {
                    plantilla.setTipusAlbara(selTipusAlbara.getId());
                    // Integer.valueOf throws NumberFormatException for text such as "12a" or a
                    // value above 2147483647; empty text has already been stopped by @NotEmpty.
                    plantilla.setExpedicio(Integer.valueOf(etExpedicio.getText().toString()));
                } catch (NullPointerException | NumberFormatException e) {
                    // Sense tipus d'albarà o amb una expedició que no és un enter: error de gravació (3)
                    syncHandler.sendMessage(syncHandler.obtainMessage(0, PlantillaDAO.ERROR, 0));
                    // Returning skips the insert, so no half-built plantilla is sent to the DAO.
                    return;
                }
                plantilla.setDescripcio(etDescripcio.getText().toString());
                PlantillaDAO pDAO = new PlantillaDAO(dao);
                // SyncHandler expects the result as a message whose arg1 is PlantillaDAO.END or
                // PlantillaDAO.ERROR.
                pDAO.insertPlantilla(bridge, syncHandler, client, plantilla);
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    @Override
    public void onValidationSucceeded()
    {
        // Reached only when every annotated field passes, which here means etExpedicio is not
        // empty.
        gravar();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors)
    {
        // Every failing view gets the same required-field message: an EditText shows it inline,
        // and any other view falls back to a long toast.
        for(ValidationError error : errors)
        {
            View view = error.getView();
            String message = getString(R.string.camp_obligatori);
            if(view instanceof EditText)
            {
                ((EditText)view).setError(message);
            }
            else
            {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Handles the progress of TipusAlbaraDAO.list; only END and ERROR are acted on, and any other
     * arg1 just reaches the superclass.
     */
    static class SyncTipusAlbaraHandler extends Handler
    {
        private final WeakReference<NovaPlantillaActivity> mTarget;
        private final NovaPlantillaActivity activity;

        SyncTipusAlbaraHandler(NovaPlantillaActivity activity)
        {
            this.mTarget = new WeakReference<>(activity);
            // The activity is also kept in a strong field, and the handler works through that
            // field, not through mTarget.
            this.activity = mTarget.get();
        }

        @Override
        public void handleMessage(Message msg)
        {
            // arg1: 4 = done, 3 = error
            switch(msg.arg1)
            {
                case TipusAlbaraDAO.END:
                    // Checked first, so a message that arrives after the dialog is closed leaves
                    // it alone.
                    if(activity.progressDialog.isShowing())
                        activity.progressDialog.dismiss();
                    ArrayAdapter<TipusAlbara> adapterTA;
                    // Taking the activity's monitor makes the adapter wait until the loading
                    // thread has finished assigning tipusAlbarans.
                    synchronized (activity) {
                        adapterTA = new ArrayAdapter<>(activity, R.layout.spinner_list, activity.tipusAlbarans);
                    }
                    // The same row layout is used for the closed spinner and its drop-down list.
                    adapterTA.setDropDownViewResource(R.layout.spinner_list);
                    activity.spTipusAlbara.setAdapter(adapterTA);
                    break;
                case TipusAlbaraDAO.ERROR:
                    if(activity.progressDialog.isShowing())
                        activity.progressDialog.dismiss();
                    // The spinner keeps no adapter in this case, so a later save finds no selected
                    // item and reports an error through SyncHandler.
                    Utils.alert(activity, activity.getString(R.string.error), activity.getString(R.string.error_carregant_tipus_albara));
                    break;
            }

            super.handleMessage(msg);
        }

    }

    /**
     * Handles the outcome of the save started by gravar.
     */
    static class SyncHandler extends Handler
    {
        private final WeakReference<NovaPlantillaActivity> mTarget;
        private final NovaPlantillaActivity activity;

        SyncHandler(NovaPlantillaActivity activity)
        {
            this.mTarget = new WeakReference<>(activity);
            this.activity = mTarget.get();
        }

        @Override
        public void handleMessage(Message msg)
        {
            // The dialog is dismissed for any message, before arg1 is looked at.
            if (activity.progressDialog.isShowing())
                activity.progressDialog.dismiss();
            // arg1: 4 = done, 3 = error
            switch(msg.arg1)
            {
                case PlantillaDAO.END:
                    Toast.makeText(activity, activity.getString(R.string.plantilla_guardada), Toast.LENGTH_LONG).show();
                    // Finishing hands control back to Plantilles1Activity, whose onActivityResult
                    // reloads the list.
                    activity.finish();
                    break;
                case PlantillaDAO.ERROR:
                    // The activity stays open with the form filled in, so the user can correct it
                    // and save again.
                    Utils.alert(activity, activity.getString(R.string.error), activity.getString(R.string.error_guardant_plantilla));
                    break;
            }

            super.handleMessage(msg);
        }

    }

}
