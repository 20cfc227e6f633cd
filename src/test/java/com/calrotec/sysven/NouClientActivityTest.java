package com.calrotec.sysven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.calrotec.sysven.etc.MyBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class NouClientActivityTest extends ErpTest {

    private int comptador() throws Exception {
        // Current value of the CLIENTS series counter; a saved client is expected to take the next
        // number and leave the counter equal to it.
        return MyBridge.getInt(fila("SELECT COMT_COMPTADOR FROM COMPTADORS WHERE COMT_SERIE='CLIENTS'"), "COMT_COMPTADOR");
    }

    private NouClientActivity obrir() throws InterruptedException {
        NouClientActivity activity = Robolectric.buildActivity(NouClientActivity.class,
                new Intent(app, NouClientActivity.class)).setup().get();
        Spinner rutes = activity.findViewById(R.id.nouClient_spRuta);
        Spinner provincies = activity.findViewById(R.id.nouClient_spProvincia);
        // Both spinners are filled from the bridge asynchronously, and their counts and selections
        // can only be used once each has an adapter.
        waitFor(() -> rutes.getAdapter() != null && provincies.getAdapter() != null);
        return activity;
    }

    private static void escriu(NouClientActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void gravaElClientALErp() throws Exception {
        sync(false, false, false, false, false, false);  // paràmetres (dígits del client, idioma...)
        // The expected code is counter + 1, so a counter of 41 gives code 42.
        int codi = comptador() + 1;
        // The expected delivery order is the current maximum on route 2 plus one. MAX over no rows
        // is NULL, which getInt reads as 0, so an empty route gives order 1.
        int ordre = MyBridge.getInt(fila("SELECT MAX(CLIE_ORDREREPARTIMENT) AS M FROM CLIENTS WHERE CLIE_RUTA=2"), "M") + 1;
        NouClientActivity activity = obrir();
        Spinner rutes = activity.findViewById(R.id.nouClient_spRuta);
        Spinner provincies = activity.findViewById(R.id.nouClient_spProvincia);
        // Rutes del representant 1 sense l'entrada "totes", i totes les províncies.
        assertEquals(2, rutes.getCount());
        assertEquals("Ruta Bages Nord", rutes.getItemAtPosition(0).toString());
        assertEquals(4, provincies.getCount());
        // Position 0 is Ruta Bages Nord, and the expected row has CLIE_RUTA 2, so the first listed
        // route is route 2.
        rutes.setSelection(0);
        provincies.setSelection(2);  // Lleida
        escriu(activity, R.id.nouClient_etNom, "BAR NOU SL");
        escriu(activity, R.id.nouClient_etDireccio, "C/ Nova, 5");
        escriu(activity, R.id.nouClient_etCPostal, "25280");
        escriu(activity, R.id.nouClient_etPoblacio, "Solsona");
        escriu(activity, R.id.nouClient_etTelefono, "973 000 000");
        escriu(activity, R.id.nouClient_etEMail, "bar@nou.cat");
        escriu(activity, R.id.nouClient_etObservaciones, "Obre a les 7");
        activity.findViewById(R.id.nouClient_tbGuardar).performClick();
        // A progress dialog shows first, and ProgressDialog is an AlertDialog, so waiting until
        // the latest alert is not one waits for the result dialog.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

        AlertDialog dialeg = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.client_guardat), shadowOf(dialeg).getMessage().toString());
        JSONObject client = fila("SELECT CLIE_NOMFISCAL, CLIE_ADRECA, CLIE_CODIPOSTAL, CLIE_POBLACIO, CLIE_PROVINCIA, "
                + "CLIE_RUTA, CLIE_ORDREREPARTIMENT, CLIE_CODICOMPTE, CLIE_OBSERVACIONS FROM CLIENTS WHERE CLIE_CLIENT=" + codi);
        // The account code is 430 followed by the client code padded to five digits; code 42 gives
        // 43000042.
        assertEquals("BAR NOU SL|C/ Nova, 5|25280|Solsona|25|2|" + ordre + "|430" + String.format("%05d", codi) + "|Obre a les 7",
                client.getString("CLIE_NOMFISCAL") + "|" + client.getString("CLIE_ADRECA") + "|"
                        + client.getString("CLIE_CODIPOSTAL") + "|" + client.getString("CLIE_POBLACIO") + "|"
                        + client.getInt("CLIE_PROVINCIA") + "|" + client.getInt("CLIE_RUTA") + "|"
                        + client.getInt("CLIE_ORDREREPARTIMENT") + "|" + client.getString("CLIE_CODICOMPTE") + "|"
                        + client.getString("CLIE_OBSERVACIONS"));
        // The client must be linked to representative 1 as principal, and its e-mail and phone
        // must be stored with type C under the client code.
        assertEquals("S", fila("SELECT CLRE_PRINCIPAL FROM CLIENTSREPRESENTANTS WHERE CLRE_CLIENT=" + codi
                + " AND CLRE_REPRESENTANT=1").getString("CLRE_PRINCIPAL"));
        assertEquals("bar@nou.cat", fila("SELECT EMAI_EMAIL FROM EMAILS WHERE EMAI_TIPUS='C' AND EMAI_CODI=" + codi)
                .getString("EMAI_EMAIL"));
        assertEquals("973 000 000", fila("SELECT TELE_TELEFON FROM TELEFONS WHERE TELE_TIPUS='C' AND TELE_CODI=" + codi)
                .getString("TELE_TELEFON"));
        // The counter now equals the new code, so the save used exactly one number.
        assertEquals(codi, comptador());

        // The neutral button of the saved dialog is expected to close the screen.
        dialeg.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void senseRutesNiProvinciesNoEsGrava() throws Exception {
        parametres.setComPortLocal(1);  // no bridge answers: the routes and provinces don't load
        NouClientActivity activity = Robolectric.buildActivity(NouClientActivity.class,
                new Intent(app, NouClientActivity.class)).setup().get();
        escriu(activity, R.id.nouClient_etNom, "BAR NOU SL");
        escriu(activity, R.id.nouClient_etDireccio, "C/ Nova, 5");
        escriu(activity, R.id.nouClient_etCPostal, "25280");
        escriu(activity, R.id.nouClient_etPoblacio, "Solsona");
        // The four fields filled here are the ones the empty-field test shows as required, so the
        // failure comes from routes and provinces never loading and appears as the save-error
        // alert rather than a field error.
        activity.findViewById(R.id.nouClient_tbGuardar).performClick();
        waitFor(() -> app.getString(R.string.error_guardant_client).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    @Test
    public void campObligatoriBuit() throws Exception {
        int abans = comptador();
        NouClientActivity activity = obrir();
        escriu(activity, R.id.nouClient_etNom, "BAR NOU SL");
        escriu(activity, R.id.nouClient_etDireccio, "C/ Nova, 5");
        // Only name and address are filled. The Poblacio field gets the required-field error and
        // the filled Nom field gets none, and the unchanged counter shows that nothing reached the
        // ERP.
        activity.findViewById(R.id.nouClient_tbGuardar).performClick();

        EditText poblacio = activity.findViewById(R.id.nouClient_etPoblacio);
        assertEquals(app.getString(R.string.camp_obligatori), poblacio.getError().toString());
        assertNull(((EditText) activity.findViewById(R.id.nouClient_etNom)).getError());
        assertEquals(abans, comptador());
    }
}
