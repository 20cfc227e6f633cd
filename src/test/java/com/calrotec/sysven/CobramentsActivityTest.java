/*
 * Tests the collections screen for one client's pending invoices. Before each test, client 101 is
 * picked the way Android would do it: the screen's client button starts ClientsActivity, the row
 * with id 101 is tapped, and the result intent is handed back with receiveResult. The helper
 * columna reads a column of a freshly built row, and cobra drives the collection dialog. The tests
 * cover collecting, changing a collection, printing both reports and uploading to
 * MOBILCOBRAMENTSREALITZATS. They also cover an invoice whose client is missing locally, a missing
 * printer, failed syncs that must keep local data, and an amount above the pending one.
 */
package com.calrotec.sysven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotec.sysven.etc.MyBridge;
import com.calrotec.sysven.model.CobramentDAO;
import com.calrotec.sysven.model.DAO;
import com.calrotec.sysven.model.FacturaDAO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class CobramentsActivityTest extends ErpTest {

    /**
     * Set by triaClient before each test; list is the collections list that columna and cobra act
     * on.
     */
    private CobramentsActivity cobraments;
    private ListView list;

    /** Clients and their pending documents synced; client 101 picked with ClientsActivity. */
    @Before
    public void triaClient() {
        sync(false, false, true, true, false, false);
        cobraments = Robolectric.buildActivity(CobramentsActivity.class).setup().get();
        cobraments.findViewById(R.id.cobraments_clientButton).performClick();
        // The client button starts ClientsActivity in mode COMANDA_NOVA, and the screen is then
        // built from that same intent.
        Intent intent = shadowOf(cobraments).getNextStartedActivity();
        assertEquals("COMANDA_NOVA", intent.getStringExtra("MODE"));
        ClientsActivity clients = Robolectric.buildActivity(ClientsActivity.class, intent).setup().get();
        ListView clientsList = clients.findViewById(R.id.clients_list);
        // The row is found by item id instead of by a fixed position, so the test does not depend
        // on the list's order.
        for (int i = 0; i < clientsList.getCount(); i++)
            if (clientsList.getItemIdAtPosition(i) == 101)
                shadowOf(clientsList).performItemClick(i);
        // Passing ClientsActivity's result intent back stands in for Android returning from that
        // screen, and afterwards the list holds client 101's documents.
        shadowOf(cobraments).receiveResult(intent, Activity.RESULT_OK, shadowOf(clients).getResultIntent());
        list = cobraments.findViewById(R.id.cobraments_list);
    }

    /** Text of a column of the row of the list that shows the given document. */
    private String columna(int fila, int id) {
        // With a null convertView the adapter builds a new row, so the text reflects its current
        // data rather than a recycled view.
        return ((TextView) list.getAdapter().getView(fila, null, list).findViewById(id)).getText().toString();
    }

    /** Taps the row, fills the collection dialog and presses its Cobrar/Guardar button. */
    private Dialog cobra(int fila, String importe, boolean talo, String notes) {
        shadowOf(list).performItemClick(fila);
        // The tap opens the collection dialog, which is fetched as the most recent dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A null amount keeps the amount the dialog proposes; for F-280 that collects all 7.92
        // pending, and its pending column drops to 0.00.
        if (importe != null)
            ((EditText) dialog.findViewById(R.id.dialeg_cobrar_etImport)).setText(importe);
        // A click toggles the cheque checkbox, so false leaves the state the dialog opens with.
        // When F-301 is changed later, the box stays ticked and the row still prints and uploads
        // as T.
        if (talo)
            dialog.findViewById(R.id.dialeg_cobrar_cbTalo).performClick();
        ((EditText) dialog.findViewById(R.id.dialeg_cobrar_etObservacions)).setText(notes);
        dialog.findViewById(R.id.dialeg_cobrar_btCobrar).performClick();
        return dialog;
    }

    @Test
    public void collectChangeCollectPrintAndSend() throws Exception {
        // F-280 (17.92, 7.92 pending) comes before F-301 (30.36): ordered by date
        assertEquals(2, list.getCount());
        assertEquals("F-280", columna(0, R.id.cobrament_item_factura));
        assertEquals("7.92", columna(0, R.id.cobrament_item_pendent));
        assertEquals("F-301", columna(1, R.id.cobrament_item_factura));

        // This is a partial cheque collection of 10 on F-301's 30.36, which leaves 20.36 pending.
        cobra(1, "10", true, "parcial");
        assertEquals("10.00", columna(1, R.id.cobrament_item_cobrat));
        assertEquals("20.36", columna(1, R.id.cobrament_item_pendent));

        // Already collected: the dialog offers Esborrar and Guardar, up to 20.36 + 10
        shadowOf(list).performItemClick(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(R.id.dialeg_cobrar_btEsborrar).isShown());
        assertEquals(app.getString(R.string.guardar), ((Button) dialog.findViewById(R.id.dialeg_cobrar_btCobrar)).getText());
        assertEquals("30.36", ((EditText) dialog.findViewById(R.id.dialeg_cobrar_etImport)).getText().toString());
        // The dialog is closed unsaved so that cobra opens a fresh one on the same row.
        dialog.dismiss();
        cobra(1, "12.50", false, "parcial");
        assertEquals("12.50", columna(1, R.id.cobrament_item_cobrat));
        // Changing the collection replaced the stored one instead of adding a second, so one
        // record remains.
        assertEquals(1, new CobramentDAO(new DAO(app)).list().size());

        cobra(0, null, false, "");
        assertEquals("0.00", columna(0, R.id.cobrament_item_pendent));

        cobraments.findViewById(R.id.cobraments_imprimirCobramentsButton).performClick();
        String printed = printed();
        assertTrue(printed, printed.contains("RELACION DE COBROS"));
        // The last number of each row is the invoice total minus this collection: 30.36 − 12.50 =
        // 17.86 for F-301 and 17.92 − 7.92 = 10.00 for F-280, followed by the cheque (T) or cash
        // (E) letter.
        assertTrue(printed, printed.matches("(?s).*F-301 +30\\.36 +12\\.50 +17\\.86 T.*"));
        assertTrue(printed, printed.matches("(?s).*F-280 +17\\.92 +7\\.92 +10\\.00 E.*"));
        // a new printer socket, as a real device gives for each connection
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
        cobraments.findViewById(R.id.cobraments_imprimirFacturesButton).performClick();
        // printed() is called twice, once as the assertion message and once for the match.
        assertTrue(printed(), printed().matches("(?s).*RELACION DE FACTURAS.*F-301 +30\\.36 +12\\.50 +17\\.86\n.*"));

        // This sync uploads the collections; the device's collection table is empty afterwards and
        // the rows are in the ERP table.
        sync(false, true, false, false, false, false);
        assertEquals(0, new CobramentDAO(new DAO(app)).list().size());
        MyBridge bridge = bridge();
        assertTrue(bridge.query("SELECT CONCAT_WS(' ', MOCR_ID, MOCR_TIPUS, MOCR_IMPORTCOBRAT, MOCR_CLIENT,"
                + " MOCR_OBSERVACIONS) AS fila FROM MOBILCOBRAMENTSREALITZATS ORDER BY MOCR_NUM DESC LIMIT 2"));
        // Rows come newest first by MOCR_NUM. CONCAT_WS keeps an empty string, so the cash
        // collection's empty notes leave a trailing space after 101.
        assertEquals("2 E 7.92 101 ", MyBridge.getString(bridge.next(), "fila"));
        assertEquals("1 T 12.50 101 parcial", MyBridge.getString(bridge.next(), "fila"));
        bridge.disconnect();
    }

    @Test
    public void invoicesOfAClientMissingHerePrintAndAMissingPrinterIsTold() {
        // The client is deleted only from the local table, so the invoice report prints the header
        // with just the code 101, and F-301 shows nothing collected.
        new DAO(app).getWritableDatabase().execSQL("DELETE FROM Clients WHERE codiClient=101");
        cobraments.findViewById(R.id.cobraments_imprimirFacturesButton).performClick();
        assertTrue(printed(), printed().matches("(?s).*Cliente: 101 +\\n.*F-301 +30\\.36 +0\\.00 +30\\.36\\n.*"));

        // With this printer setting, printing collections gives the not-connected toast instead of
        // output.
        parametres.setImpressora("Cap impressora");
        cobraments.findViewById(R.id.cobraments_imprimirCobramentsButton).performClick();
        assertEquals(app.getString(R.string.impressora_no_connectada), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedSyncKeepsTheCollectionsAndTheDocuments() {
        // A stored collection of 10 that both failed syncs below must leave in place.
        cobra(1, "10", false, "");
        DAO dao = new DAO(app);
        Handler handler = new Handler(Looper.getMainLooper());
        // no bridge answers on port 1
        MyBridge senseConnexio = new MyBridge("127.0.0.1", 1, null, 0, "127.0.0.1", 3306, "sysven", "sysven", "sysven");
        // The bridge points to port 1, where nothing answers, so sync returns false and keeps the
        // collection.
        assertFalse(new CobramentDAO(dao).sync(senseConnexio, handler));
        assertEquals(1, new CobramentDAO(dao).list().size());

        // the count of the documents fails, so the first downloaded row throws
        MyBridge pont = new MyBridge(parametres.getComIpLocal(), parametres.getComPortLocal(), null, 0,
                parametres.getDbHost(), parametres.getDbPort(), parametres.getDbNom(), parametres.getDbUsuari(),
                parametres.getDbContrasenya()) {
            // Every query containing COUNT( returns false without running, and every other query
            // goes to the real bridge.
            @Override
            public synchronized boolean query(String sql) {
                return !sql.contains("COUNT(") && super.query(sql);
            }
        };
        new FacturaDAO(dao).sync(pont, handler, 1);
        pont.disconnect();
        // Client 101's two documents from the setup are still stored after the failed download.
        assertEquals(2, new FacturaDAO(dao).list(101).size());
    }

    @Test
    public void anAmountAboveThePendingOneIsRefused() {
        // 30.37 is one cent above F-301's 30.36 pending.
        Dialog dialog = cobra(1, "30.37", false, "");
        assertEquals(app.getString(R.string.no_es_poden_cobrar_quantitats_superiors_a_l_import_de_la_factura),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // When the amount is refused, the dialog stays open, nothing is stored and the row still
        // shows 0.00 collected.
        assertTrue(dialog.isShowing());
        assertEquals(0, new CobramentDAO(new DAO(app)).list().size());
        assertEquals("0.00", columna(1, R.id.cobrament_item_cobrat));
    }
}
