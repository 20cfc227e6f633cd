package com.calrotec.sysven;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calrotec.sysven.etc.MyBridge;
import com.calrotec.sysven.model.DAO;
import com.calrotec.sysven.model.Parametres;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests that talk to the ERP stand-ins of stubs/ (stubs/start.sh): the settings point
 * at the bridge on this machine (system properties erp.port and erp.db, 9099 and sysven unless
 * given), the representative is 1 and a bonded Bluetooth printer records what it receives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ErpTest.PrinterSocket.class)
public abstract class ErpTest {

    protected static final String PRINTER = "Impressora de proves";

    protected Application app;
    protected Parametres parametres;

    /** Sink of the printer's Bluetooth socket: what the app printed. */
    @Implements(BluetoothSocket.class)
    public static class PrinterSocket extends ShadowBluetoothSocket {
        static final ByteArrayOutputStream received = new ByteArrayOutputStream();

        @Implementation
        protected OutputStream getOutputStream() {
            return received;
        }
    }

    @Before
    public void setUpErp() {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(Parametres.class, "parametres", null);
        parametres = Parametres.init(app);
        parametres.setComIpLocal("127.0.0.1");
        parametres.setComPortLocal(Integer.valueOf(System.getProperty("erp.port", "9099")));
        parametres.setDbHost("127.0.0.1");
        parametres.setDbPort(3306);
        parametres.setDbNom(System.getProperty("erp.db", "sysven"));
        parametres.setDbUsuari("sysven");
        parametres.setDbContrasenya("sysven");
        parametres.setId(1);
        parametres.setImpressora(PRINTER);
        Parametres.persist(app);

        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName(PRINTER);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        PrinterSocket.received.reset();
    }

    protected MyBridge bridge() {
        return new MyBridge(parametres.getComIpLocal(), parametres.getComPortLocal(), parametres.getComIpRemota(),
                parametres.getComPortRemot(), parametres.getDbHost(), parametres.getDbPort(), parametres.getDbNom(),
                parametres.getDbUsuari(), parametres.getDbContrasenya());
    }

    /** The first row that sql gives on the ERP, or null. */
    protected JSONObject fila(String sql) throws Exception {
        MyBridge bridge = bridge();
        assertTrue(bridge.connect());
        assertTrue(bridge.query(sql));
        JSONObject row = bridge.next();
        bridge.disconnect();
        return row;
    }

    /** Runs DAO.sync here with the given flags and returns the messages it posted. */
    protected List<Message> sync(boolean bInterc, boolean bCobr, boolean bFacts, boolean bClis, boolean bArts,
                                 boolean bUsuaris) {
        final List<Message> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                messages.add(Message.obtain(m));
            }
        };
        MyBridge bridge = bridge();
        new DAO(app).sync(parametres, bridge, handler, bInterc, bCobr, bFacts, bClis, bArts, bUsuaris);
        bridge.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        return messages;
    }

    /** Text that the printer received. */
    protected static String printed() {
        return new String(PrinterSocket.received.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Lets the main looper run until the condition holds (threads of the screens), 30 s at most. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
