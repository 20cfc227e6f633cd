package com.calrotec.sysven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calrotec.sysven.etc.MyBridge;

import org.json.JSONObject;
import org.junit.Test;

public class MyBridgeTest extends ErpTest {

    @Test
    public void aWrongPasswordGivesFalseFromConnect() {
        parametres.setDbContrasenya("wrong");
        assertFalse(bridge().connect());
    }

    @Test
    public void rowsAreKeyedByTheLabelsAndNullReadsAsTheHelpersSay() throws Exception {
        MyBridge bridge = bridge();
        assertTrue(bridge.connect());
        // The query yields one row, so the second next() is null. NULL reads as 0 from getInt and
        // getDouble, as null from getString and as "" from getStringNotNull. The doubled quote
        // arrives as one quote, and CURDATE reads as a 10-character string.
        assertTrue(bridge.query("SELECT NULL AS buit, 'l''hort' AS text, 2.5 AS preu, CURDATE() AS dia"));
        JSONObject fila = bridge.next();
        assertNull(bridge.next());
        assertEquals(0, MyBridge.getInt(fila, "buit"));
        assertEquals(0, MyBridge.getDouble(fila, "buit"), 0);
        assertNull(MyBridge.getString(fila, "buit"));
        assertEquals("", MyBridge.getStringNotNull(fila, "buit"));
        assertEquals("l'hort", MyBridge.getString(fila, "text"));
        assertEquals(2.5, MyBridge.getDouble(fila, "preu"), 0);
        assertEquals(10, MyBridge.getString(fila, "dia").length());

        // An unknown column makes query false. updateX returns false here, while update returns
        // true for a WHERE that matches nothing, so zero affected rows is not a failure for
        // update.
        assertFalse(bridge.query("SELECT NOPE FROM CLIENTS"));
        assertFalse(bridge.updateX("UPDATE CLIENTS SET CLIE_NIF='" + MyBridge.esc("x'y") + "' WHERE CLIE_CLIENT=-1"));
        assertTrue(bridge.update("UPDATE CLIENTS SET CLIE_NIF=CLIE_NIF WHERE CLIE_CLIENT=-1"));
        bridge.disconnect();
    }
}
