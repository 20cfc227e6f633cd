/*
 * End-to-end test of order entry. It creates an order for client 101 picked in ClientsActivity,
 * adds two article lines through EntradaArticlesActivity and edits one of them. It then saves the
 * order with back, sends it with SyncActivity, and reads it back from PETICIONSCOMANDES joined
 * with DETALLPETICIONSCOMANDES in the ERP database. Each child screen is built from the intent its
 * parent started, and its result is passed back with receiveResult, standing in for Android's
 * activity round trip. Finally, the historic checkbox is shown to list the sent order and not the
 * pending ones.
 */
package com.calrotec.sysven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotec.sysven.etc.MyBridge;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class ComandesActivityTest extends ErpTest {

    /** Text of a view of a row of a list. */
    private static String text(ListView list, int row, int id) {
        // A null convertView makes the adapter inflate a new row, so the text read is current.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** Runs the EntradaArticlesActivity that the activity started: article, "+" clicks, Acceptar. */
    private void entraArticle(Activity from, String article, int mes) {
        // This must follow the click that opened the entry screen, because it takes the next
        // started intent of the given activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        EntradaArticlesActivity entrada = Robolectric.buildActivity(EntradaArticlesActivity.class, intent).setup().get();
        // Null keeps the article the screen opened with, which is how an existing line is edited.
        if (article != null)
            ((EditText) entrada.findViewById(R.id.entrada_codiArticleTextView)).setText(article);
        // Each + click adds one unit to the shown amount: mes 1 turns a new line's 1 unit into 2,
        // and an edited line's 2 into 3.
        for (int i = 0; i < mes; i++)
            entrada.findViewById(R.id.entrada_mesButton).performClick();
        entrada.findViewById(R.id.entrada_acceptar).performClick();
        assertTrue(entrada.isFinishing());
        // The caller gets a cancelled result with no data, and the assertions that follow show its
        // list already holds the accepted line.
        shadowOf(from).receiveResult(intent, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void anOrderIsCreatedChangedAndSentToTheErp() throws Exception {
        sync(false, false, false, true, true, false);
        ComandesActivity comandes = Robolectric.buildActivity(ComandesActivity.class).setup().get();

        // New order: the client comes from ClientsActivity in mode COMANDA_NOVA
        comandes.findViewById(R.id.comandes_novaComandaButton).performClick();
        Intent intent = shadowOf(comandes).getNextStartedActivity();
        ClientsActivity clients = Robolectric.buildActivity(ClientsActivity.class, intent).setup().get();
        ListView clientsList = clients.findViewById(R.id.clients_list);
        // The row is found by item id 101 rather than by a fixed position.
        for (int i = 0; i < clientsList.getCount(); i++)
            if (clientsList.getItemIdAtPosition(i) == 101)
                shadowOf(clientsList).performItemClick(i);
        shadowOf(comandes).receiveResult(intent, Activity.RESULT_OK, shadowOf(clients).getResultIntent());

        // Once a client is chosen, ComandesActivity starts LiniesComandaActivity, so intent now
        // refers to that screen.
        intent = shadowOf(comandes).getNextStartedActivity();
        LiniesComandaActivity linies = Robolectric.buildActivity(LiniesComandaActivity.class, intent).setup().get();
        linies.findViewById(R.id.linies_comanda_novaLiniaButton).performClick();
        entraArticle(linies, "ART001", 1);          // 2 x 1.20
        linies.findViewById(R.id.linies_comanda_novaLiniaButton).performClick();
        entraArticle(linies, "ART002", 0);          // 1 x 0.95
        ListView liniesList = linies.findViewById(R.id.linies_comanda_list);
        assertEquals(2, liniesList.getCount());

        // Change the first line: the screen opens with its article and units, one more unit
        shadowOf(liniesList).performItemClick(0);
        entraArticle(linies, null, 1);              // 3 x 1.20
        assertEquals("3", text(liniesList, 0, R.id.linia_comanda_unitats));
        // 3 × 1.20 = 3.60, and the order total is 3.60 + 0.95 = 4.55.
        assertEquals("3.60€", text(liniesList, 0, R.id.linia_comanda_import));
        assertEquals("4.55€", ((TextView) linies.findViewById(R.id.linies_comanda_totalTextView)).getText().toString());

        // The ticked channel checkbox comes back as PETC_CANALORIGEN 2 in the uploaded row.
        linies.findViewById(R.id.linies_comanda_canalCheckBox).performClick();
        ((EditText) linies.findViewById(R.id.linies_comanda_observacionsEditText)).setText("Abans de les 9");
        // Back stores the order and closes the lines screen; the order list then shows it with 2
        // lines and 4.55.
        linies.onBackPressed();
        shadowOf(comandes).receiveResult(intent, Activity.RESULT_CANCELED, null);

        ListView comandesList = comandes.findViewById(R.id.comandes_list);
        assertEquals(1, comandesList.getCount());
        assertEquals(", 2 línies", text(comandesList, 0, R.id.comanda_liniesTextView));
        assertEquals("4.55€", text(comandesList, 0, R.id.comanda_importComandaTextView));
        // The order's item id is its code, which later finds the upload through
        // PETC_COMANDAORIGEN.
        long codiComanda = comandesList.getItemIdAtPosition(0);

        // Sync with orders
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
        sync.findViewById(R.id.sync_cbComandes).performClick();
        sync.findViewById(R.id.sync_btSincronitzar).performClick();
        // The sync runs on a thread kept in the private field threadSync, so the test waits for it
        // to end and then for the result dialog.
        Thread thread = ReflectionHelpers.getField(sync, "threadSync");
        waitFor(() -> !thread.isAlive());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.sincronitzaci_correcta),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        MyBridge bridge = bridge();
        // MAX(PETC_PETICIO) reads only the newest request made from this order, with its detail
        // lines in origin order.
        assertTrue(bridge.query("SELECT CONCAT_WS(' ', PETC_CLIENT, PETC_CANALORIGEN, PETC_IMPORTBRUT, PETC_OBSERVACIONS,"
                + " DPEC_DETALLORIGEN, DPEC_ARTICLE, DPEC_QUANTITAT, DPEC_PREUVENDA) AS fila FROM PETICIONSCOMANDES"
                + " JOIN DETALLPETICIONSCOMANDES ON DPEC_PETICIO=PETC_PETICIO"
                + " WHERE PETC_PETICIO=(SELECT MAX(PETC_PETICIO) FROM PETICIONSCOMANDES WHERE PETC_COMANDAORIGEN="
                + codiComanda + ") ORDER BY DPEC_DETALLORIGEN"));
        // The ERP columns give the decimal scales: quantity 3.000 and sale price 1.2000.
        assertEquals("101 2 4.55 Abans de les 9 1 ART001 3.000 1.2000", MyBridge.getString(bridge.next(), "fila"));
        assertEquals("101 2 4.55 Abans de les 9 2 ART002 1.000 0.9500", MyBridge.getString(bridge.next(), "fila"));
        bridge.disconnect();

        // It moves to the historic list
        comandes.findViewById(R.id.comandes_historicCheckBox).performClick();
        assertEquals(1, comandesList.getCount());
        assertEquals(app.getString(R.string.app_name) + " - 2131492937", comandes.getTitle().toString());
        comandes.findViewById(R.id.comandes_historicCheckBox).performClick();
        assertEquals(0, comandesList.getCount());
    }
}
