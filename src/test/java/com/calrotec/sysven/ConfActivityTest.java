/*
 * Tests the configuration screen. Typing connection settings and pressing the database test button
 * syncs the representatives into a spinner, and leaving with back stores the selected one together
 * with the typed settings. A wrong port and then a wrong password each give a message starting
 * with the error prefix. provarBD presses the button and waits with waitFor until an AlertDialog
 * is shown, returning its message.
 */
package com.calrotec.sysven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.Spinner;

import com.calrotec.sysven.model.Parametres;
import com.calrotec.sysven.model.ParametresDAO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ConfActivityTest extends ErpTest {

    private ConfActivity conf;

    private void type(int id, String text) {
        ((EditText) conf.findViewById(id)).setText(text);
    }

    private String provarBD() throws InterruptedException {
        conf.findViewById(R.id.param_provarbd).performClick();
        // The result dialog appears only after the click has been handled, so waitFor polls until
        // it exists.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void testingTheDatabaseSyncsTheRepresentativesAndBackStoresTheChosenOne() throws Exception {
        // A new Parametres is stored first, so the screen opens from it rather than from the
        // settings in parametres.
        new ParametresDAO(app).gravar(new Parametres());
        ActivityController<ConfActivity> controller = Robolectric.buildActivity(ConfActivity.class).setup();
        conf = controller.get();
        type(R.id.param_comIpLocal, "127.0.0.1");
        type(R.id.param_comPortLocal, String.valueOf(parametres.getComPortLocal()));
        type(R.id.param_dbHost, "127.0.0.1");
        type(R.id.param_dbPort, "3306");
        type(R.id.param_dbNom, parametres.getDbNom());
        type(R.id.param_dbUsuari, "sysven");
        type(R.id.param_dbContrasenya, "sysven");
        type(R.id.param_impressora, PRINTER);

        assertEquals(conf.getString(R.string.sincronitzaci_correcta), provarBD());

        Spinner usuaris = (Spinner) conf.findViewById(R.id.param_id);
        assertTrue(usuaris.getAdapter().getCount() > 1);
        int posicio = 0;
        // This finds the spinner position whose item id is 2, the representative that must be
        // stored.
        while (usuaris.getAdapter().getItemId(posicio) != 2)
            posicio++;
        usuaris.setSelection(posicio);
        // Back stores what the screen shows, so the values are read back from ParametresDAO.
        conf.onBackPressed();

        Parametres guardats = new ParametresDAO(app).llegir();
        assertEquals(Integer.valueOf(2), guardats.getId());
        assertEquals("127.0.0.1", guardats.getComIpLocal());
        assertEquals(parametres.getDbNom(), guardats.getDbNom());
        assertEquals(PRINTER, guardats.getImpressora());
    }

    @Test
    public void aWrongPortOrPasswordShowsTheErrorResult() throws Exception {
        conf = Robolectric.buildActivity(ConfActivity.class).setup().get();
        type(R.id.param_comPortLocal, "1");
        assertTrue(provarBD().startsWith(conf.getString(R.string.error_en_)));

        // The record of shown dialogs is reset before the second attempt, so provarBD waits for
        // the new error.
        ShadowDialog.reset();
        type(R.id.param_comPortLocal, String.valueOf(parametres.getComPortLocal()));
        type(R.id.param_dbContrasenya, "wrong");
        assertTrue(provarBD().startsWith(conf.getString(R.string.error_en_)));
        // The representatives spinner is still present after both failures.
        assertNotNull(conf.findViewById(R.id.param_id));
    }
}
