/*
 * Tests the delivery screen on today's first expedition, imported before each test with notes 5001
 * for client 101 and 5002 for client 102. Three helpers stand in for Android's screen flow: tocar
 * taps a row with the main looper drained before and after, seguent builds the activity that
 * entregues started and keeps its intent, and tornar sends entregues a cancelled result for that
 * intent. The tests cover line quantity changes and the note total, the reserve note, the invoice
 * recalculation, a line added through the article search, scaled and tariff prices, delivering a
 * client, sending changes to INTERCANVISYSVEN (also when interrupted) and printing the note and
 * the invoice.
 */
package com.calrotec.sysven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotec.sysven.etc.MyBridge;
import com.calrotec.sysven.etc.Utils;
import com.calrotec.sysven.model.AlbaraDAO;
import com.calrotec.sysven.model.CapFra;
import com.calrotec.sysven.model.CapFraDAO;
import com.calrotec.sysven.model.DAO;
import com.calrotec.sysven.model.ExpedicioDAO;
import com.calrotec.sysven.model.Intercanvi;
import com.calrotec.sysven.model.IntercanviDAO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;

public class EntreguesActivityTest extends ErpTest {

    private EntreguesActivity entregues;
    /**
     * Intent of the screen opened last by seguent; tornar answers it, so a later seguent replaces
     * it.
     */
    private Intent iniciat;

    /** Clients and articles synced and today's first expedition imported (notes 5001 and 5002). */
    @Before
    public void importar() {
        sync(false, false, false, true, true, false);
        DAO dao = new DAO(app);
        // Today's date in dd-MM-yyyy, the form given to both the expedition sync and the note
        // sync.
        String avui = Utils.avui("dd-MM-yyyy");
        new ExpedicioDAO(dao).sync(bridge(), null, avui, 1);
        // The notes are fetched for the id of the first expedition stored by the previous call, so
        // that call must run first.
        new AlbaraDAO(dao).sync(bridge(), null, new ExpedicioDAO(dao).list().get(0).getId(), avui, true, true);
        entregues = Robolectric.buildActivity(EntreguesActivity.class).setup().get();
    }

    private void tocar(int llista, int posicio) {
        ListView list = entregues.findViewById(llista);
        // Idling before the tap lets pending list updates land, so the position hits the expected
        // row; idling after runs the work the tap posted.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).performItemClick(posicio);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String total() {
        return ((TextView) entregues.findViewById(R.id.entregues_totalTextView)).getText().toString();
    }

    /** Opens the screen that entregues started, as Android would. */
    private <T extends Activity> T seguent(Class<T> classe) {
        iniciat = shadowOf(entregues).getNextStartedActivity();
        // The test fails early if entregues opened a different screen than expected.
        assertEquals(classe.getName(), iniciat.getComponent().getClassName());
        return Robolectric.buildActivity(classe, iniciat).setup().get();
    }

    /** Back from the screen opened last: entregues gets its result. */
    private void tornar() {
        shadowOf(entregues).receiveResult(iniciat, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void canviarLaQuantitatDUnaLiniaCanviaElTotalDeLAlbara() {
        tocar(R.id.entregues_clientsList, 0);           // client 101, route order 10
        tocar(R.id.entregues_albaransList, 0);          // note 5001: 12.48 + 17.88
        assertEquals("30.36€", total());

        tocar(R.id.entregues_liniesList, 1);            // ART004, 2.5 units at 7.15
        ModificacioArticlesActivity modificacio = seguent(ModificacioArticlesActivity.class);
        EditText unitats = modificacio.findViewById(R.id.modificacio_unitatsTextView);
        // With the field empty, + gives 1.0, so + counts an empty quantity as zero.
        unitats.setText("");
        modificacio.findViewById(R.id.modificacio_mesButton).performClick();
        assertEquals("1.0", unitats.getText().toString());
        unitats.setText("");
        // An empty quantity is refused with a toast, and the screen stays open.
        modificacio.findViewById(R.id.modificacio_acceptar).performClick();
        assertEquals(app.getString(R.string.valor_no_valid), ShadowToast.getTextOfLatestToast());
        assertFalse(modificacio.isFinishing());
        unitats.setText("3");
        modificacio.findViewById(R.id.modificacio_acceptar).performClick();
        assertTrue(modificacio.isFinishing());
        // Returning makes entregues refresh the note, whose total now uses 3 units.
        tornar();

        assertEquals("33.93€", total());   // 12.48 + 3 x 7.15
    }

    @Test
    public void acceptarSenseCanvisNoMarcaLaLiniaIMitjaUnitatVaALaReserva() {
        tocar(R.id.entregues_clientsList, 1);           // client 102
        tocar(R.id.entregues_albaransList, 0);          // note 5002
        tocar(R.id.entregues_liniesList, 2);            // CAIXA, 3 units at 1.21
        // Accepting without any edit must leave the note unmodified.
        seguent(ModificacioArticlesActivity.class).findViewById(R.id.modificacio_acceptar).performClick();
        tornar();
        AlbaraDAO albarans = new AlbaraDAO(new DAO(app));
        assertFalse(albarans.albaransModificats());

        tocar(R.id.entregues_liniesList, 2);
        ModificacioArticlesActivity modificacio = seguent(ModificacioArticlesActivity.class);
        ((EditText) modificacio.findViewById(R.id.modificacio_unitatsTextView)).setText("3.5");
        modificacio.findViewById(R.id.modificacio_acceptar).performClick();
        assertEquals(0.5, albarans.findAlbaraReserva().getDealQuantitat().doubleValue(), 0);
    }

    @Test
    public void recalcularLaFacturaTreuElsDosDescomptesNomesDeLaSevaCapcalera() {
        CapFraDAO capFras = new CapFraDAO(new DAO(app));
        CapFra cap = capFras.list().get(0);             // invoice 301: gross 16.25 at 10% and 12.00 at 4%
        // Storing the header with factAny − 1 writes a second invoice 301 in the previous year,
        // and then only the original gets the discounts of 10 and 2.
        cap.setFactAny(cap.getFactAny() - 1);           // the same number in the year before
        capFras.persist(cap);
        cap.setFactAny(cap.getFactAny() + 1);
        cap.setFactDteC(BigDecimal.TEN);
        cap.setFactDtePP(new BigDecimal("2"));
        capFras.update(cap);

        capFras.recalcularFactura(301, cap.getFactCanal(), cap.getFactAny(), cap.getFactDiari());
        CapFra recalculada = capFras.find(301, cap.getFactCanal(), cap.getFactAny(), cap.getFactDiari());
        assertEquals(14.33, recalculada.getFactBase2().doubleValue(), 0.001);  // 16.25 x 0.90 x 0.98
        assertEquals(10.58, recalculada.getFactBase3().doubleValue(), 0.001);  // 12.00 x 0.90 x 0.98
        assertEquals(26.76, recalculada.getFactTotal().doubleValue(), 0.001);
        CapFra altra = capFras.find(301, cap.getFactCanal(), cap.getFactAny() - 1, cap.getFactDiari());
        // The previous-year copy keeps its 30.36 total, so the recalculation changed only the
        // header with the given key.
        assertEquals(30.36, altra.getFactTotal().doubleValue(), 0.001);
    }

    @Test
    public void afegirUnaLiniaTrobadaAmbLaCercaIPreuIgualQueEnModificar() {
        tocar(R.id.entregues_clientsList, 1);           // client 102, tariff exception HOSTAL
        tocar(R.id.entregues_albaransList, 0);          // note 5002, 3 lines
        entregues.findViewById(R.id.entregues_novaLiniaButton).performClick();
        EntradaArticlesActivity entrada = seguent(EntradaArticlesActivity.class);
        // The entry intent is saved here, because seguent overwrites iniciat when the modification
        // screen is opened below.
        Intent cercaEntrada = iniciat;

        entrada.findViewById(R.id.entrada_buscarButton).performClick();
        Intent cerca = shadowOf(entrada).getNextStartedActivity();
        ArticlesActivity articles = Robolectric.buildActivity(ArticlesActivity.class, cerca).setup().get();
        ((EditText) articles.findViewById(R.id.articles_buscar)).setText("Poma");
        // Idling lets the search filter run before the first row is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((ListView) articles.findViewById(R.id.articles_list)).performItemClick(0);
        // The search's result code and intent are passed back, and the entry screen fills in code
        // ART001 and its description from them.
        shadowOf(entrada).receiveResult(cerca, shadowOf(articles).getResultCode(), shadowOf(articles).getResultIntent());
        assertEquals("ART001", ((EditText) entrada.findViewById(R.id.entrada_codiArticleTextView)).getText().toString());
        assertEquals("Poma Golden", ((TextView) entrada.findViewById(R.id.entrada_descripcioTextView)).getText().toString());
        ((TextView) entrada.findViewById(R.id.entrada_unitatsTextView)).setText("12");

        // The same article and quantity for the same client and day, changed on the line of 5002
        tocar(R.id.entregues_liniesList, 1);            // ART001, 12 units
        ModificacioArticlesActivity modificacio = seguent(ModificacioArticlesActivity.class);
        // preu is read straight from both activities: the same article and quantity for the same
        // client and day must give the same price with VAT.
        assertEquals(modificacio.preu.getPreuIva(), entrada.preu.getPreuIva());

        entrada.findViewById(R.id.entrada_acceptar).performClick();
        // The saved entry intent is used, since iniciat now points at the modification screen.
        shadowOf(entregues).receiveResult(cercaEntrada, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Note 5002 had 3 lines, and the accepted entry adds a fourth.
        assertEquals(4, ((ListView) entregues.findViewById(R.id.entregues_liniesList)).getAdapter().getCount());
    }

    @Test
    public void unCodiDArticleQueNoExisteixDeixaBuitsElsDetalls() {
        tocar(R.id.entregues_clientsList, 0);
        tocar(R.id.entregues_albaransList, 0);
        entregues.findViewById(R.id.entregues_novaLiniaButton).performClick();
        EntradaArticlesActivity entrada = seguent(EntradaArticlesActivity.class);

        EditText codi = entrada.findViewById(R.id.entrada_codiArticleTextView);
        codi.setText("ART001");
        assertEquals("Poma Golden", ((TextView) entrada.findViewById(R.id.entrada_descripcioTextView)).getText().toString());
        // An unknown code empties the description and the price but keeps the typed text, and
        // accepting then shows the must-enter-an-article toast.
        codi.setText("ART0019");
        assertEquals("", ((TextView) entrada.findViewById(R.id.entrada_descripcioTextView)).getText().toString());
        assertEquals("", ((TextView) entrada.findViewById(R.id.entrada_preuEditText)).getText().toString());
        assertEquals("ART0019", codi.getText().toString());
        entrada.findViewById(R.id.entrada_acceptar).performClick();
        assertEquals(app.getString(R.string.Cal_entrar_un_article), ShadowToast.getTextOfLatestToast());
        assertFalse(entrada.isFinishing());
    }

    @Test
    public void elPreuEscalatSegueixLaQuantitatIUnaExcepcioSensePreuDonaElDeLaTarifa() {
        // HOSTAL's scale for ART001 (from 10 units) at price 3 here, 1.04 with VAT
        android.database.sqlite.SQLiteDatabase db = new DAO(app).getWritableDatabase();
        db.execSQL("UPDATE EscalatExcepcionsTarifes SET ESTA_PREU='3' WHERE ESTA_DETALL=1");
        tocar(R.id.entregues_clientsList, 1);           // client 102
        tocar(R.id.entregues_albaransList, 0);          // note 5002
        tocar(R.id.entregues_liniesList, 1);            // ART001, 12 units at 1.14
        ModificacioArticlesActivity modificacio = seguent(ModificacioArticlesActivity.class);
        EditText preu = modificacio.findViewById(R.id.modificacio_preuEditText);
        assertEquals("1.14", preu.getText().toString());
        ((EditText) modificacio.findViewById(R.id.modificacio_unitatsTextView)).setText("11");
        assertEquals("1.04", preu.getText().toString());
        tornar();

        // Client tariff 4 and an exception with no price column (0): the tariff's price 4, 0.99
        db.execSQL("UPDATE Clients SET tarifa1='4' WHERE codiClient=102");
        db.execSQL("UPDATE DetallExcepcionsTarifes SET DETA_PREU='0' WHERE DETA_DETALL=1");
        entregues.findViewById(R.id.entregues_novaLiniaButton).performClick();
        EntradaArticlesActivity entrada = seguent(EntradaArticlesActivity.class);
        ((EditText) entrada.findViewById(R.id.entrada_codiArticleTextView)).setText("ART001");
        // The tariff price is shown with VAT, as 0.99.
        assertEquals("0.99", ((EditText) entrada.findViewById(R.id.entrada_preuEditText)).getText().toString());
    }

    @Test
    public void entregarElClientIEnviarElsCanvisALERP() throws Exception {
        tocar(R.id.entregues_clientsList, 0);
        // After delivering, the same button offers to undo it.
        entregues.findViewById(R.id.entregues_entregarClientButton).performClick();
        assertEquals(entregues.getString(R.string.entregues_desentregar),
                ((TextView) entregues.findViewById(R.id.entregues_entregarClientButton)).getText().toString());

        // Only the pending ones: client 102 is left
        entregues.findViewById(R.id.entregues_pendentsCheckBox).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView clients = entregues.findViewById(R.id.entregues_clientsList);
        assertEquals(1, clients.getAdapter().getCount());
        // The list's items are Albara objects, so the remaining client is read from getAlbaClient.
        assertEquals(Integer.valueOf(102), ((com.calrotec.sysven.model.Albara) clients.getAdapter().getItem(0)).getAlbaClient());

        // The sync's delivery-changes option sends one DE per line of client 101 (note 5001)
        int abans = entregatsALERP();
        // Counting before and after keeps the check independent of rows already in the ERP table;
        // note 5001's two lines add two DE rows.
        sync(true, false, false, false, false, false);
        assertEquals(abans + 2, entregatsALERP());
        assertFalse(new AlbaraDAO(new DAO(app)).albaransModificats());
    }

    @Test
    public void unEnviamentInterromputGuardaElsCanvis() throws Exception {
        tocar(R.id.entregues_clientsList, 0);
        entregues.findViewById(R.id.entregues_entregarClientButton).performClick();
        MyBridge bridge = bridge();
        // The interrupt flag is set before the send, which makes sync return false.
        // Thread.interrupted clears it again, so it does not leak into the rest of the run.
        Thread.currentThread().interrupt();
        boolean enviat = new IntercanviDAO(new DAO(app)).sync(bridge, new Handler(Looper.getMainLooper()));
        Thread.interrupted();
        bridge.disconnect();
        assertFalse(enviat);
        // After the interrupted send, the notes are still marked as modified.
        assertTrue(new AlbaraDAO(new DAO(app)).albaransModificats());

        // A row of INTERCANVISYSVEN read back keeps its delivery note
        Intercanvi fila = new Intercanvi();
        // populate reads INSV_DIARIALBARA and INSV_ALBARA into getDiariAlbara and getAlbara as
        // Integers.
        fila.populate(new JSONObject().put("INSV_DIARIALBARA", 2).put("INSV_ALBARA", 5001));
        assertEquals(Integer.valueOf(2), fila.getDiariAlbara());
        assertEquals(Integer.valueOf(5001), fila.getAlbara());
    }

    private int entregatsALERP() throws Exception {
        // fila runs the query on the ERP database and returns its row, and the count is read from
        // the column n.
        return MyBridge.getInt(fila("SELECT COUNT(*) AS n FROM INTERCANVISYSVEN WHERE INSV_ACCIO='DE' AND INSV_REPRESENTANT=1"), "n");
    }

    @Test
    public void imprimirLAlbaraILaFactura() {
        tocar(R.id.entregues_clientsList, 0);
        tocar(R.id.entregues_albaransList, 0);          // note 5001, invoice 301
        entregues.findViewById(R.id.entregues_imprimirAlbaraButton).performClick();
        String albara = printed();
        // Note numbers print zero-padded to six digits, so 5001 appears as 005001.
        assertTrue(albara, albara.contains("Albaran: 005001"));
        assertTrue(albara, albara.contains("Poma Golden"));
        assertTrue(albara, albara.contains("30.36"));

        // The Bluetooth shadow hands out one socket, closed after the first print: a new one
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
        entregues.findViewById(R.id.entregues_imprimirFacturaButton).performClick();
        // printed() returns everything sent so far, so the note's text is skipped and only the
        // rest is searched for the invoice.
        assertTrue(printed(), printed().substring(albara.length()).contains("Factura: 000301"));
    }
}
