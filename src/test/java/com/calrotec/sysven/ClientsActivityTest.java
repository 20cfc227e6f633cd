/*
 * Robolectric test of the client list screen, backed by data synced from the ERP test database
 * through ErpTest and HistoricDAO. It filters the list by a name fragment and then by a code, and
 * checks that tapping a client opens a dialog with that client's purchase history.
 */
package com.calrotec.sysven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Handler;
import android.widget.EditText;
import android.widget.ListView;

import com.calrotec.sysven.model.DAO;
import com.calrotec.sysven.model.HistoricDAO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ClientsActivityTest extends ErpTest {

    @Test
    public void searchByNameOrCodeAndATapShowsThePurchaseHistory() {
        sync(false, false, false, true, true, false);
        // The history has to be in the local database before the activity is built, so that the
        // tap at the end has rows to show.
        new HistoricDAO(new DAO(app)).sync(bridge(), new Handler(), 1);
        ClientsActivity clients = Robolectric.buildActivity(ClientsActivity.class).setup().get();
        ListView list = (ListView) clients.findViewById(R.id.clients_list);
        EditText buscar = (EditText) clients.findViewById(R.id.clients_buscar);
        assertTrue(list.getAdapter().getCount() > 1);

        // Typing "hostal" must put client 102 first, and typing "102" must leave only that client,
        // so the filter matches names and codes.
        buscar.setText("hostal");
        assertEquals(102, list.getAdapter().getItemId(0));
        buscar.setText("102");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(102, list.getAdapter().getItemId(0));

        // Clearing the filter first brings back the full list, so position 0 is its first client
        // again.
        buscar.setText("");
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        // The history is shown as an AlertDialog, so the latest one is the dialog opened by the
        // tap.
        AlertDialog historic = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(historic.getListView().getAdapter().getCount() > 0);
    }
}
