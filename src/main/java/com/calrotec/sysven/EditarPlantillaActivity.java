/*
 * Edits one template's seven daily quantities and saves or deletes it remotely. onCreate reads the
 * Plantilla from the PLANTILLA extra, shows its article and description, and fills one field per
 * weekday. Saving and deleting both show a blocking progress dialog and start a thread that builds
 * a MyBridge from Parametres and calls PlantillaDAO. The result returns as a Message whose arg1 is
 * PlantillaDAO.END or PlantillaDAO.ERROR. SyncHandler answers saves and DeleteHandler answers
 * deletes; each closes the dialog, then on END shows a toast and finishes, and on ERROR shows an
 * alert and keeps the screen open.
 */
package com.calrotec.sysven;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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

/**
 * The Plantilla arrives as a serialized extra, so edits change only this activity's copy until
 * PlantillaDAO stores them.
 */
public class EditarPlantillaActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;
    private TextView tvDescripcio;

    // Per la sincronització...
    private SyncHandler syncHandler;
    /**
     * Both handlers are created in onCreate on the main thread, so their handleMessage runs there
     * even when a worker thread sends the message.
     */
    private DeleteHandler deleteHandler;

    private Button btGuardar;
    private EditText etDl;
    private EditText etDm;
    private EditText etDx;
    private EditText etDj;
    private EditText etDv;
    private EditText etDs;
    private EditText etDg;
    /**
     * Holds the edited quantities; the save thread writes them just before calling
     * PlantillaDAO.update.
     */
    private Plantilla plantilla;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editar_plantilla);

        setTitle(getText(R.string.app_name) + " - " + getString(R.string.plantilles));

        // Progress dialog...
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the user cannot dismiss it; only a handler message closes it.
        progressDialog.setCancelable(false);

        syncHandler = new SyncHandler(this);
        deleteHandler = new DeleteHandler(this);

        Scaler.scaleLayout(this.getApplicationContext(), 600, 1024,
                findViewById(R.id.editar_plantilla_main), false, 1);

        // The lines below read this object at once, so the activity needs the PLANTILLA extra to
        // open.
        plantilla = (Plantilla) getIntent().getSerializableExtra("PLANTILLA");
        tvDescripcio = (TextView) findViewById(R.id.editar_plantilla_descripcio);
        etDl = (EditText) findViewById(R.id.editar_plantilla_dl);
        etDm = (EditText) findViewById(R.id.editar_plantilla_dm);
        etDx = (EditText) findViewById(R.id.editar_plantilla_dx);
        etDj = (EditText) findViewById(R.id.editar_plantilla_dj);
        etDv = (EditText) findViewById(R.id.editar_plantilla_dv);
        etDs = (EditText) findViewById(R.id.editar_plantilla_ds);
        etDg = (EditText) findViewById(R.id.editar_plantilla_dg);

        tvDescripcio.setText(plantilla.getArticle() + " - " + plantilla.getDescripcio());
        // toPlainString avoids exponent notation: a value of 1E+2 is shown as 100.
        etDl.setText(plantilla.getQtDilluns().toPlainString());
        etDm.setText(plantilla.getQtDimarts().toPlainString());
        etDx.setText(plantilla.getQtDimecres().toPlainString());
        etDj.setText(plantilla.getQtDijous().toPlainString());
        etDv.setText(plantilla.getQtDivendres().toPlainString());
        etDs.setText(plantilla.getQtDissabte().toPlainString());
        etDg.setText(plantilla.getQtDiumenge().toPlainString());

        btGuardar = (Button) findViewById(R.id.editar_plantilla_tbGuardar);
        btGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gravar();
            }
        });
    }

    /**
     * Shows the dialog on the main thread, then parses and sends the update on a new thread so the
     * UI does not wait; the outcome reaches SyncHandler.
     */
    private void gravar() {
        progressDialog.setMessage(getString(R.string.gravant_plantilla));
        progressDialog.show();

        // Llegim els paràmetres...
        Runnable setup = new Runnable() {
            @Override
            public void run() {
                DAO dao = new DAO(getBaseContext());
                Parametres parametres = Parametres.getInstance();

                // Connection values are read from Parametres at call time, so newly saved settings
                // apply without reopening this screen.
                MyBridge bridge = new MyBridge(parametres.getComIpLocal(),
                        parametres.getComPortLocal(),
                        parametres.getComIpRemota(),
                        parametres.getComPortRemot(),
                        parametres.getDbHost(),
                        parametres.getDbPort(),
                        parametres.getDbNom(),
                        parametres.getDbUsuari(),
                        parametres.getDbContrasenya());

                try {
                    // Values are parsed one at a time, so a bad field stops the save after earlier
                    // setters have already changed plantilla. new BigDecimal accepts only a dot as
                    // decimal separator, so "2,5" fails here.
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
                    // Returning skips PlantillaDAO.update, so nothing is sent; the ERROR message
                    // closes the dialog.
                    return;
                }

                PlantillaDAO plantillaDAO = new PlantillaDAO(dao);
                // update reports END or ERROR to syncHandler through arg1.
                plantillaDAO.update(bridge, syncHandler, plantilla);
            }

        };

        new Thread(setup).start();
    }

    /**
     * Same flow as gravar, but with no parsing step and with the result sent to deleteHandler.
     */
    private void esborrar() {
        progressDialog.setMessage(getString(R.string.gravant_plantilla));
        progressDialog.show();

        // Llegim els paràmetres...
        Runnable setup = new Runnable() {
            @Override
            public void run() {
                DAO dao = new DAO(getBaseContext());
                Parametres parametres = Parametres.getInstance();

                MyBridge bridge = new MyBridge(parametres.getComIpLocal(),
                        parametres.getComPortLocal(),
                        parametres.getComIpRemota(),
                        parametres.getComPortRemot(),
                        parametres.getDbHost(),
                        parametres.getDbPort(),
                        parametres.getDbNom(),
                        parametres.getDbUsuari(),
                        parametres.getDbContrasenya());

                PlantillaDAO plantillaDAO = new PlantillaDAO(dao);
                // The delete result goes to deleteHandler, so its own texts are shown instead of
                // the save texts.
                plantillaDAO.esborrar(bridge, deleteHandler, plantilla);
            }

        };

        new Thread(setup).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflem el Menu.
        MenuInflater inflater = getMenuInflater();
        // The menu resource is taken from R.layout.
        inflater.inflate(R.layout.menu_edicio_plantilles, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the delete item is handled here; every other item goes to super.
        switch (item.getItemId()) {
            case R.id.menu_editar_plantilla_esborrarPlantilla:

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.segur_que_vol_esborrar_l_article_de_la_comanda_)
                        .setCancelable(false);
                // Deletion starts only after the user confirms; the negative button just closes
                // the dialog.
                builder.setPositiveButton(R.string.si,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int id) {
                                EditarPlantillaActivity.this
                                        .esborrar();
                            }
                        });

                builder.setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int id) {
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

    /**
     * A static nested class holds no implicit outer reference. The activity comes in through the
     * constructor and is kept both in the WeakReference and in a direct field.
     */
    static class SyncHandler extends Handler {

        private final WeakReference<EditarPlantillaActivity> mTarget;
        private final EditarPlantillaActivity activity;

        SyncHandler(EditarPlantillaActivity activity) {

            mTarget = new WeakReference<EditarPlantillaActivity>(activity);
            this.activity = mTarget.get();

        }

        /**
         * Closes the dialog for any message, then reacts only to END and ERROR; any other arg1
         * leaves the screen as it is.
         */
        @Override
        public void handleMessage(Message m) {

            // Ocultem el progressDialog
            if (this.activity.progressDialog.isShowing())
                this.activity.progressDialog.dismiss();

            switch (m.arg1) {
                case PlantillaDAO.END:
                    Toast.makeText(this.activity,
                            this.activity.getString(R.string.plantilla_guardada),
                            Toast.LENGTH_LONG).show();
                    // Finishing returns to the previous screen once the save succeeds.
                    this.activity.finish();
                    break;
                case PlantillaDAO.ERROR:
                    Utils.alert(this.activity,
                            this.activity.getString(R.string.error),
                            this.activity.getString(R.string.error_guardant_plantilla));
                    // On error the activity stays open, so the quantities can be corrected and
                    // saved again.
                    break;
            }

            super.handleMessage(m);
        }

    }

    /**
     * Mirrors SyncHandler with the delete texts, so each action reports with its own messages.
     */
    static class DeleteHandler extends Handler {

        private final WeakReference<EditarPlantillaActivity> mTarget;
        private final EditarPlantillaActivity activity;

        DeleteHandler(EditarPlantillaActivity activity) {

            mTarget = new WeakReference<EditarPlantillaActivity>(activity);
            this.activity = mTarget.get();

        }

        /**
         * Closes the dialog first, then handles only END and ERROR.
         */
        @Override
        public void handleMessage(Message m) {

            // Ocultem el progressDialog
            if (this.activity.progressDialog.isShowing())
                this.activity.progressDialog.dismiss();

            switch (m.arg1) {
                case PlantillaDAO.END:
                    Toast.makeText(this.activity,
                            this.activity.getString(R.string.plantilla_esborrada),
                            Toast.LENGTH_LONG).show();
                    // After a delete the template no longer exists remotely, so the edit screen
                    // closes.
                    this.activity.finish();
                    break;
                case PlantillaDAO.ERROR:
                    Utils.alert(this.activity,
                            this.activity.getString(R.string.error),
                            this.activity.getString(R.string.error_borrando_plantilla));
                    // The screen stays open on failure, so deletion can be tried again from the
                    // menu.
                    break;
            }

            super.handleMessage(m);
        }

    }
}
