package com.calrotec.sysven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotec.sysven.etc.Utils;
import com.calrotec.sysven.model.Albara;
import com.calrotec.sysven.model.AlbaraDAO;
import com.calrotec.sysven.model.ClientDAO;
import com.calrotec.sysven.model.DAO;
import com.calrotec.sysven.model.ExpedicioDAO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class EstocActivityTest extends ErpTest {

    /** Texts of the row of this article: code, description, loaded, delivered, stock. */
    private static String fila(EstocActivity estoc, String codi) {
        // Each row view is built through the adapter with a null convertView instead of read from
        // the list's children, so a fresh view is made for every position whether or not the
        // ListView has laid it out.
        ListView list = estoc.findViewById(R.id.estoc_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View v = list.getAdapter().getView(i, null, list);
            // Rows are matched by exact article code, and the five texts are joined with single
            // spaces, so a caller compares one string such as "ART001 Poma Golden 22.00 10.00
            // 12.00".
            if (codi.equals(((TextView) v.findViewById(R.id.estoc_item_codi)).getText().toString()))
                return codi + " " + ((TextView) v.findViewById(R.id.estoc_item_descripcio)).getText()
                        + " " + ((TextView) v.findViewById(R.id.estoc_item_carregat)).getText()
                        + " " + ((TextView) v.findViewById(R.id.estoc_item_entregat)).getText()
                        + " " + ((TextView) v.findViewById(R.id.estoc_item_estoc)).getText();
        }
        // Null means no row has this code, which makes the caller's assertEquals fail and show the
        // expected row text.
        return null;
    }

    @Test
    public void estocDeRepartimentIReservaDespresDEntregarIModificarIImprimir() {
        // Only the fourth and fifth flags, clients and articles, are set, so descriptions such as
        // Poma Golden are in the local database before the notes arrive.
        sync(false, false, false, true, true, false);
        DAO dao = new DAO(app);
        AlbaraDAO albaraDAO = new AlbaraDAO(dao);
        String avui = Utils.avui("dd-MM-yyyy");
        // Expeditions are synced first because the note sync on the next line takes the id of the
        // first expedition in the local list.
        new ExpedicioDAO(dao).sync(bridge(), null, avui, 1);
        albaraDAO.sync(bridge(), null, new ExpedicioDAO(dao).list().get(0).getId(), avui, true, true);

        // Client 101 (note 5001: 10 ART001) delivered; note 5002 has 12 ART001 more
        albaraDAO.entregarClient(albaraDAO.listClients(false).get(0), true);
        EstocActivity estoc = Robolectric.buildActivity(EstocActivity.class).setup().get();
        // Distribution view: loaded 22.00 is 10 from note 5001 plus 12 from 5002, delivered 10.00
        // is the client just delivered, and stock 12.00 is 22 minus 10.
        assertEquals("ART001 Poma Golden 22.00 10.00 12.00", fila(estoc, "ART001"));

        // In deliveries, 12 ART001 of note 5002 become 10: 2 go back to the reserve
        Albara linia = albaraDAO.listAlbara(5002, false).get(1);
        // Line index 1 of note 5002 is assumed to be ART001, and this assertion checks that before
        // the line is edited.
        assertEquals("ART001", linia.getDealArticle());
        Intent intent = new Intent(app, ModificacioArticlesActivity.class);
        // The edit screen gets the line and its client as extras under LINIAALBARA and CLIENT, and
        // the same intent is reused later to open the screen again for deletion.
        intent.putExtra("LINIAALBARA", linia);
        intent.putExtra("CLIENT", new ClientDAO(dao).find(linia.getAlbaClient()));
        ModificacioArticlesActivity modificacio = Robolectric.buildActivity(ModificacioArticlesActivity.class, intent).setup().get();
        ((EditText) modificacio.findViewById(R.id.modificacio_unitatsTextView)).setText("10");
        modificacio.findViewById(R.id.modificacio_acceptar).performClick();

        // The same stock activity is switched to the reserve view and the looper is idled before
        // reading. Going from 12 to 10 units gives 10 - 12 = -2 delivered and 2 in stock.
        estoc.findViewById(R.id.estoc_reservaRadioButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ART001 Poma Golden 0.00 -2.00 2.00", fila(estoc, "ART001"));

        // Deleting the line gives all its 12 back to the reserve
        modificacio = Robolectric.buildActivity(ModificacioArticlesActivity.class, intent).setup().get();
        // Deletion goes through the menu item and then the positive button of the confirmation
        // alert. A new stock activity is then built, and its reserve view shows all 12 units as
        // -12.00 delivered and 12.00 stock.
        shadowOf(modificacio).clickMenuItem(R.id.menu_modificacio_articles_esborrarLinia);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        estoc = Robolectric.buildActivity(EstocActivity.class).setup().get();
        estoc.findViewById(R.id.estoc_reservaRadioButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ART001 Poma Golden 0.00 -12.00 12.00", fila(estoc, "ART001"));

        // The printed bytes come from the shadowed Bluetooth socket. printed() is passed as the
        // assertion message so a failure shows the whole output, and the heading is expected to
        // name the reserve view that was selected.
        estoc.findViewById(R.id.estoc_imprimirButton).performClick();
        assertTrue(printed(), printed().contains("LISTADO DE STOCK (Reserva)"));
        assertTrue(printed(), printed().contains("ART001 - Poma Golden"));
    }
}
