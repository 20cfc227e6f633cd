/*
 * Robolectric tests that drive SyncActivity against the ERP reached through MyBridge. Each test
 * ticks boxes, presses the sync button, and waits for the sync thread and the result dialog. It
 * then checks the dialog text and the row counts in the local SQLite database. Tests that change
 * the ERP's tables undo the change in a finally block, so a failing assertion still leaves the ERP
 * as later tests expect.
 */
package com.calrotec.sysven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;

import com.calrotec.sysven.etc.MyBridge;
import com.calrotec.sysven.model.DAO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class SyncActivityTest extends ErpTest {

    private SyncActivity sync;

    /** Ticks the given boxes, syncs and returns the result dialog's text once the thread ended. */
    private String sincronitza(int... caselles) throws InterruptedException {
        sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
        for (int id : caselles)
            sync.findViewById(id).performClick();
        sync.findViewById(R.id.sync_btSincronitzar).performClick();
        // The sync thread is read from the activity's threadSync field by reflection, and the
        // dialog is looked for only after that thread has ended.
        Thread thread = ReflectionHelpers.getField(sync, "threadSync");
        waitFor(() -> !thread.isAlive());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private long count(String table) {
        return DatabaseUtils.queryNumEntries(new DAO(app).getReadableDatabase(), table);
    }

    @Test
    public void clientsArticlesAndInvoicesComeFromTheErp() throws Exception {
        assertEquals(app.getString(R.string.sincronitzaci_correcta),
                sincronitza(R.id.sync_cbClients, R.id.sync_cbArticles, R.id.sync_cbFactures));
        // Historic and ExcepcionsTarifes have no box of their own, yet they must also be non-empty
        // after these three boxes are ticked.
        for (String table : new String[] { "Clients", "Articles", "ExcepcionsTarifes", "Factures", "Historic" })
            assertTrue(table, count(table) > 0);
    }

    @Test
    public void aFailedTerminalsStepIsReported() throws Exception {
        MyBridge erp = bridge();
        assertTrue(erp.update("RENAME TABLE TERMINALS TO TERMINALS_FORA"));
        try {
            // With no box ticked, the terminals step still runs, and the renamed table turns the
            // message into the error prefix, the step name and a trailing space.
            assertEquals(app.getString(R.string.error_en_) + app.getString(R.string.terminals) + " ", sincronitza());
        } finally {
            erp.update("RENAME TABLE TERMINALS_FORA TO TERMINALS");
            erp.disconnect();
        }
    }

    @Test
    public void withoutRoutesTheResultSaysSoAndNothingElseRuns() throws Exception {
        parametres.setId(3);
        assertEquals("No tiene rutas asignadas", sincronitza(R.id.sync_cbClients));
        // An empty Clients table shows that the ticked clients step did not run.
        assertEquals(0, count("Clients"));
    }

    @Test
    public void aFailedCopyKeepsTheOldRowsAndTheSearchTableHoldsEachNameOnce() throws Exception {
        sync(false, false, false, true, false, false);
        long formes = count("FormesPag"), cerca = count("BusquedaClients");
        assertTrue(formes > 0);
        assertTrue(cerca > count("Clients"));

        // A repeated payment code makes the local insert fail.
        MyBridge erp = bridge();
        assertTrue(erp.connect());
        try {
            assertTrue(erp.update("ALTER TABLE FORMESPAGAMENT DROP PRIMARY KEY"));
            assertTrue(erp.updateX("INSERT INTO FORMESPAGAMENT VALUES (1, 'Repetida')"));
            sync(false, false, false, true, false, false);
        } finally {
            // The duplicate row is deleted before the primary key is added back, because ADD
            // PRIMARY KEY fails while two rows share code 1.
            erp.update("DELETE FROM FORMESPAGAMENT WHERE FOPA_DESCRIPCIO = 'Repetida'");
            erp.update("ALTER TABLE FORMESPAGAMENT ADD PRIMARY KEY (FOPA_FORMAPAGAMENT)");
            erp.disconnect();
        }
        // Equal counts show that the failed copy left both local tables as they were before it.
        assertEquals(formes, count("FormesPag"));
        assertEquals(cerca, count("BusquedaClients"));
    }
}
