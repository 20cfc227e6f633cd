/*
 * Exercises the import screen, which lists the ERP's expeditions for a date and copies the ticked
 * ones into the local database. Each test opens the screen and waits for the list to fill. It then
 * ticks the first expedition and presses import, and reads the outcome from the latest alert
 * dialog or from row counts in local tables. The cases cover a successful import, a reload after
 * picking another date, a refusal while delivered changes are unsent, and a representative with no
 * routes.
 */
package com.calrotec.sysven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotec.sysven.etc.Utils;
import com.calrotec.sysven.model.AlbaraDAO;
import com.calrotec.sysven.model.DAO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class ImportacioActivityTest extends ErpTest {

    private ImportacioActivity obrir() throws InterruptedException {
        // The list fills asynchronously, so this waits until the adapter has rows and the ListView
        // has laid out children; importarPrimera relies on getChildAt(0) existing.
        ImportacioActivity activity = Robolectric.buildActivity(ImportacioActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.importacio_list);
        waitFor(() -> list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
        return activity;
    }

    private void importarPrimera(ImportacioActivity activity) {
        ListView list = activity.findViewById(R.id.importacio_list);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.importacio_item_checkbox)).performClick();
        // Only the first child is ticked, so the import covers that one expedition.
        activity.findViewById(R.id.importacio_importar).performClick();
    }

    private static String missatge() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives null while no alert has been shown, so waitFor can poll it by comparing a known
        // string with equals without a null check.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void importaLesLiniesIFacturesDeLExpedicioDAvui() throws Exception {
        ImportacioActivity activity = obrir();
        assertEquals(Utils.avui("dd-MM-yyyy"), ((TextView) activity.findViewById(R.id.importacio_data)).getText().toString());
        // Expeditions of today for representative 1: route 1 (notes 5001, 5002) and route 2 (5004)
        assertEquals(2, ((ListView) activity.findViewById(R.id.importacio_list)).getAdapter().getCount());

        importarPrimera(activity);
        String correcta = activity.getString(R.string.importacio_correcta);
        // The import runs off the main thread; polling for the success text both waits for the
        // import to end and checks its outcome.
        waitFor(() -> correcta.equals(missatge()));

        DAO dao = new DAO(app);
        // Five lines of notes 5001 and 5002 and none of any other note prove that only route 1 was
        // imported, leaving 5004 out; one header row for invoice 301 comes in with them.
        assertEquals(5, DatabaseUtils.longForQuery(dao.getReadableDatabase(),
                "SELECT COUNT(*) FROM Albarans WHERE ALBAALBARA IN (5001, 5002)", null));
        assertEquals(0, DatabaseUtils.longForQuery(dao.getReadableDatabase(),
                "SELECT COUNT(*) FROM Albarans WHERE ALBAALBARA NOT IN (5001, 5002)", null));
        assertEquals(1, DatabaseUtils.longForQuery(dao.getReadableDatabase(),
                "SELECT COUNT(*) FROM CapFras WHERE FACTFACTURA = 301", null));
    }

    @Test
    public void laDataTriadaTornaACarregarLesExpedicions() throws Exception {
        ImportacioActivity activity = obrir();
        ListView list = activity.findViewById(R.id.importacio_list);
        CheckBox tick = list.getChildAt(0).findViewById(R.id.importacio_item_checkbox);
        // The tick is set before the date changes so the test can show that the reload clears it.
        tick.performClick();
        activity.findViewById(R.id.importacio_data).performClick();
        // Idling after the click lets the date picker dialog appear; idling after its positive
        // button lets the new date be applied and the reload start.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Calendar.MONTH is zero-based, the same form updateDate takes, so the fields pass
        // straight through without adjustment.
        Calendar fa7dies = Calendar.getInstance();
        fa7dies.add(Calendar.DAY_OF_MONTH, -7);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(fa7dies.get(Calendar.YEAR), fa7dies.get(Calendar.MONTH), fa7dies.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        TextView data = activity.findViewById(R.id.importacio_data);
        // The date field uses the dd-MM-yyyy pattern, the same one Utils.avui is given in the
        // first test.
        assertEquals(new java.text.SimpleDateFormat("dd-MM-yyyy").format(fa7dies.getTime()), data.getText().toString());
        // Seven days ago there is one expedition (note 4002), not ticked
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.importacio_item_checkbox)).isChecked());
    }

    @Test
    public void esRebutjaAmbCanvisDEntregaPendentsDEnviar() throws Exception {
        ImportacioActivity activity = obrir();
        importarPrimera(activity);
        String correcta = activity.getString(R.string.importacio_correcta);
        waitFor(() -> correcta.equals(missatge()));

        DAO dao = new DAO(app);
        AlbaraDAO albaraDAO = new AlbaraDAO(dao);
        // Delivering the first client leaves local changes unsent. The second import must be
        // refused and must leave them in place, as albaransModificats confirms at the end.
        albaraDAO.entregarClient(albaraDAO.listClients(false).get(0), true);

        activity.findViewById(R.id.importacio_importar).performClick();
        // The refusal is asserted after a single idle, without polling.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.ja_nhi_ha_de_modificades), missatge());
        assertTrue(albaraDAO.albaransModificats());
    }

    @Test
    public void senseRutesHoDiuITancaLaPantalla() throws Exception {
        parametres.setId(3);
        ImportacioActivity activity = Robolectric.buildActivity(ImportacioActivity.class).setup().get();
        waitFor(() -> "No tiene rutas asignadas".equals(missatge()));
        // The neutral button of the no-routes alert is expected to finish the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
