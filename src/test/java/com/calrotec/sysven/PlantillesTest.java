package com.calrotec.sysven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calrotec.sysven.etc.MyBridge;
import com.calrotec.sysven.model.Client;
import com.calrotec.sysven.model.ClientPlantilla;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class PlantillesTest extends ErpTest {

    /**
     * Selects the detail line of client 101's type M template for expedition 3; fila returns null
     * once the line is deleted.
     */
    private static final String LINIA = "SELECT PLCV_ARTICLE, PLCV_QTTDILLUNS, PLCV_QTTDIMARTS, PLCV_QTTDIVENDRES, PLCV_ORDRE "
            + "FROM DETALLPLANTILLESCOMANDESVENDES WHERE PLCV_CLIENT=101 AND PLCV_TIPUSALBARA='M' AND PLCV_EXPEDICIO=3";

    private int plantilles() throws Exception {
        // Counts all of client 101's templates, so a failed save can be shown to have added none.
        return MyBridge.getInt(fila("SELECT COUNT(*) AS N FROM PLANTILLESCOMANDESVENDES WHERE PLAN_CLIENT=101"), "N");
    }

    private static <T extends Activity> T obre(Class<T> classe, Intent intent) {
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    /** Espera que el fil de la pantalla acabi (el seu progressDialog es tanca). */
    private static void espera(Activity activity) throws InterruptedException {
        // Reads the private progressDialog field by reflection. It must already be set here, since
        // a null field would make the lambda throw NullPointerException inside waitFor.
        ProgressDialog progressDialog = ReflectionHelpers.getField(activity, "progressDialog");
        waitFor(() -> !progressDialog.isShowing());
    }

    private static void escriu(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void plantillesDUnClient() throws Exception {
        MyBridge bridge = bridge();
        assertTrue(bridge.connect());
        // Any type M template of client 101 and its lines are removed first, so the counts below
        // start at two templates and no lines whatever earlier runs left.
        bridge.update("DELETE FROM PLANTILLESCOMANDESVENDES WHERE PLAN_CLIENT=101 AND PLAN_TIPUSALBARA='M'");
        bridge.update("DELETE FROM DETALLPLANTILLESCOMANDESVENDES WHERE PLCV_CLIENT=101 AND PLCV_TIPUSALBARA='M'");
        bridge.disconnect();
        // Clients and articles are synced so the client list and the article description shown
        // later are local.
        sync(false, false, false, true, true, false);

        // El client es tria a la llista de clients.
        PlantillesActivity plantilles = obre(PlantillesActivity.class, new Intent(app, PlantillesActivity.class));
        ListView clients = plantilles.findViewById(R.id.clients_list);
        int pos = 0;
        // Finds the list position whose adapter item id is 101.
        while (clients.getAdapter().getItemId(pos) != 101)
            pos++;
        // Clicking with a null view still reaches the item listener, and the intent it starts is
        // used to build Plantilles1Activity.
        clients.performItemClick(null, pos, 101);
        Plantilles1Activity p1 = obre(Plantilles1Activity.class, shadowOf(plantilles).getNextStartedActivity());
        espera(p1);
        ListView llista = p1.findViewById(R.id.plantilles1_list);
        assertEquals(2, llista.getAdapter().getCount());

        // Nova plantilla: Mostres, expedició 3.
        shadowOf(p1).clickMenuItem(R.id.menu_plantilles1_nova_plantilla);
        Intent intent = shadowOf(p1).getNextStartedActivity();
        NovaPlantillaActivity nova = obre(NovaPlantillaActivity.class, intent);
        espera(nova);
        Spinner tipus = nova.findViewById(R.id.nova_plantilla_spTipusAlbara);
        // Position 1 of the type spinner is Mostres, as checked next, and the saved row is
        // expected with type M.
        tipus.setSelection(1);
        assertEquals("Mostres", tipus.getSelectedItem().toString());
        escriu(nova, R.id.nova_plantilla_etExpedicio, "3");
        escriu(nova, R.id.nova_plantilla_etDescripcio, "Mostres del dijous");
        nova.findViewById(R.id.nova_plantilla_tbGuardar).performClick();
        // The new-template screen finishes on success, and its row is then read straight from the
        // ERP.
        waitFor(nova::isFinishing);
        assertEquals("Mostres del dijous", fila("SELECT PLAN_DESCRIPCIO FROM PLANTILLESCOMANDESVENDES "
                + "WHERE PLAN_CLIENT=101 AND PLAN_TIPUSALBARA='M' AND PLAN_EXPEDICIO=3").getString("PLAN_DESCRIPCIO"));
        // Even a cancelled result makes Plantilles1 reload, as the count going from 2 to 3 after
        // espera shows.
        shadowOf(p1).receiveResult(intent, Activity.RESULT_CANCELED, null);
        espera(p1);
        assertEquals(3, llista.getAdapter().getCount());

        // S'obre la plantilla nova, buida.
        pos = 0;
        // The new template is the one with type M, and it is clicked with id 3.
        while (!"M".equals(((ClientPlantilla) llista.getAdapter().getItem(pos)).getTipusAlbara()))
            pos++;
        llista.performItemClick(null, pos, 3);
        Plantilles2Activity p2 = obre(Plantilles2Activity.class, shadowOf(p1).getNextStartedActivity());
        espera(p2);
        ListView linies = p2.findViewById(R.id.plantilles2_list);
        assertEquals(0, linies.getAdapter().getCount());

        // S'hi afegeix un article amb quantitats.
        shadowOf(p2).clickMenuItem(R.id.menu_plantilles2_nou_article);
        intent = shadowOf(p2).getNextStartedActivity();
        assertEquals(ArticlesActivity.class.getName(), intent.getComponent().getClassName());
        // ArticlesActivity is not run; its result is injected with article code ART002, and the
        // screen then starts the detail screen with that article.
        shadowOf(p2).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("CODIARTICLE", "ART002"));
        intent = shadowOf(p2).getNextStartedActivity();
        NouDetallPlantillaActivity detall = obre(NouDetallPlantillaActivity.class, intent);
        assertEquals("ART002 - Taronja de taula", ((TextView) detall.findViewById(R.id.nou_detall_plantilla_descripcio)).getText().toString());
        // An empty dl field must fail the save with the save-error alert and leave the screen
        // open.
        escriu(detall, R.id.nou_detall_plantilla_dl, "");
        detall.findViewById(R.id.nou_detall_plantilla_tbGuardar).performClick();
        espera(detall);
        assertEquals(app.getString(R.string.error_guardant_plantilla),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(detall.isFinishing());
        escriu(detall, R.id.nou_detall_plantilla_dl, "4");
        escriu(detall, R.id.nou_detall_plantilla_dv, "2");
        detall.findViewById(R.id.nou_detall_plantilla_tbGuardar).performClick();
        waitFor(detall::isFinishing);
        JSONObject linia = fila(LINIA);
        // With dl 4 and dv 2, the line stores 4 in QTTDILLUNS, 0 in the untouched QTTDIMARTS, 2 in
        // QTTDIVENDRES and order 1 as the template's first line.
        assertEquals("ART002 4 0 2 1", linia.getString("PLCV_ARTICLE") + " " + linia.getInt("PLCV_QTTDILLUNS") + " "
                + linia.getInt("PLCV_QTTDIMARTS") + " " + linia.getInt("PLCV_QTTDIVENDRES") + " " + linia.getInt("PLCV_ORDRE"));
        shadowOf(p2).receiveResult(intent, Activity.RESULT_CANCELED, null);
        espera(p2);
        assertEquals(1, linies.getAdapter().getCount());
        View item = linies.getAdapter().getView(0, null, linies);
        // The dl column text is parsed as a double and truncated to an int, so a decimal display
        // still compares as 4.
        assertEquals("ART002 Taronja de taula 4", text(item, R.id.plantilles2_item_article) + " "
                + text(item, R.id.plantilles2_item_descripcio) + " " + Double.valueOf(text(item, R.id.plantilles2_item_dl)).intValue());

        // Es canvia la quantitat del dimarts.
        linies.performItemClick(null, 0, linies.getAdapter().getItemId(0));
        // The edit screen is opened by clicking the line. An empty dm fails the same way the empty
        // dl did, and then 7 is stored in QTTDIMARTS.
        intent = shadowOf(p2).getNextStartedActivity();
        EditarPlantillaActivity editar = obre(EditarPlantillaActivity.class, intent);
        escriu(editar, R.id.editar_plantilla_dm, "");
        editar.findViewById(R.id.editar_plantilla_tbGuardar).performClick();
        espera(editar);
        assertFalse(editar.isFinishing());
        escriu(editar, R.id.editar_plantilla_dm, "7");
        editar.findViewById(R.id.editar_plantilla_tbGuardar).performClick();
        waitFor(editar::isFinishing);
        assertEquals(7, fila(LINIA).getInt("PLCV_QTTDIMARTS"));
        shadowOf(p2).receiveResult(intent, Activity.RESULT_CANCELED, null);
        espera(p2);

        // S'esborra la línia.
        linies.performItemClick(null, 0, linies.getAdapter().getItemId(0));
        intent = shadowOf(p2).getNextStartedActivity();
        editar = obre(EditarPlantillaActivity.class, intent);
        // Deletion uses the menu and the positive button of the confirmation. Afterwards the query
        // finds no row and, after reload, the list is empty.
        shadowOf(editar).clickMenuItem(R.id.menu_editar_plantilla_esborrarPlantilla);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(editar::isFinishing);
        assertEquals(null, fila(LINIA));
        shadowOf(p2).receiveResult(intent, Activity.RESULT_CANCELED, null);
        espera(p2);
        assertEquals(0, linies.getAdapter().getCount());
    }

    @Test
    public void expedicioBuida() throws Exception {
        // A bare Client carrying only code 101 is enough to open the new-template screen directly.
        Client client = new Client();
        client.setCodiClient(101);
        NovaPlantillaActivity nova = obre(NovaPlantillaActivity.class,
                new Intent(app, NovaPlantillaActivity.class).putExtra("CLIENT", client));
        espera(nova);
        int abans = plantilles();
        ((Spinner) nova.findViewById(R.id.nova_plantilla_spTipusAlbara)).setSelection(1);
        escriu(nova, R.id.nova_plantilla_etDescripcio, "Sense expedició");
        // With the expedition empty, the field gets the required-field error, the screen stays
        // open and the template count shows nothing was written.
        nova.findViewById(R.id.nova_plantilla_tbGuardar).performClick();

        EditText expedicio = nova.findViewById(R.id.nova_plantilla_etExpedicio);
        assertEquals(app.getString(R.string.camp_obligatori), expedicio.getError().toString());
        assertFalse(nova.isFinishing());
        assertEquals(abans, plantilles());

        // An expedition that is not a number: the save ends with its error
        expedicio.setText("3a");
        // "3a" passes the empty check but the save then fails, so espera waits for the progress
        // dialog to close before the save-error alert is read and the count is checked.
        nova.findViewById(R.id.nova_plantilla_tbGuardar).performClick();
        espera(nova);
        assertEquals(app.getString(R.string.error_guardant_plantilla),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(nova.isFinishing());
        assertEquals(abans, plantilles());
    }
}
