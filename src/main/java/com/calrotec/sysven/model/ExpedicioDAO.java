/*
 * Reads and writes the local Expedicions table and rebuilds it from a remote query. find and list
 * build objects through populate(Cursor). persist, update and delete each run one statement in a
 * non-exclusive transaction, and they log failures without reporting them to the caller. sync
 * queries the remote server for one representant and one date, then drops, recreates and refills
 * the local table in a single transaction, posting NAME, ERROR and END codes to an optional
 * Handler.
 */
package com.calrotec.sysven.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calrotec.sysven.etc.MyBridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ExpedicioDAO {

    private DAO dao;

    /**
     * These codes go into Message.arg1. The value 2 is not used in this class.
     */
    public static final int NAME = 0;
    public static final int PROGRESS = 1;
    public static final int ERROR = 3;
    public static final int END = 4;

    public ExpedicioDAO (DAO dao) {
        this.dao = dao;
    }

    /**
     * id must be non-null. Returns the first row with that ID, or null if there is none.
     */
    public Expedicio find(Integer id) {

        Expedicio expedicio = null;
        SQLiteDatabase db = dao.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + Expedicio.TABLE_NAME + " WHERE " + Expedicio.COL_ID + " = ?", new String[]{id.toString()});

        // On an empty result this leaves the cursor after the last row, so the check below also
        // covers the no-match case.
        c.moveToFirst();

        if (!c.isAfterLast()) {
            expedicio = new Expedicio();
            expedicio.populate(c);
        }

        c.close();

        return expedicio;
    }

    public List<Expedicio> list() {
        List<Expedicio> expedicions = new ArrayList<Expedicio>();
        Expedicio expedicio;
        SQLiteDatabase db = dao.getReadableDatabase();
        // Rows come back in ID order. An empty table gives an empty list.
        Cursor c = db.rawQuery("SELECT * FROM " + Expedicio.TABLE_NAME + " ORDER BY " + Expedicio.COL_ID, null);

        c.moveToFirst();

        while (!c.isAfterLast()) {
            expedicio = new Expedicio();
            expedicio.populate(c);
            expedicions.add(expedicio);
            c.moveToNext();
        }

        c.close();

        return expedicions;
    }

    /**
     * Failures are only logged, so the caller cannot tell whether the row was written.
     */
    public void persist(Expedicio expedicio) {
        SQLiteDatabase db = dao.getWritableDatabase();
        try {
            db.beginTransactionNonExclusive();
            db.insertWithOnConflict(Expedicio.TABLE_NAME, null, expedicio.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            if (e.getMessage() != null) Log.e("ExpedicioDAO", e.getMessage());
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Every row with this ID is updated. If no row matches, nothing changes and no error is
     * raised. getId must be non-null.
     */
    public void update(Expedicio expedicio) {
        SQLiteDatabase db = dao.getWritableDatabase();
        try {
            db.beginTransactionNonExclusive();
            db.update(Expedicio.TABLE_NAME, expedicio.getContentValues(), Expedicio.COL_ID + "=?", new String[]{expedicio.getId().toString()});
            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            if (e.getMessage() != null) Log.e("ExpedicioDAO", e.getMessage());
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Removes every row with this ID. A failure is logged and the transaction rolls back.
     */
    public void delete(Expedicio expedicio) {
        SQLiteDatabase db = dao.getWritableDatabase();
        try {
            db.beginTransactionNonExclusive();
            db.delete(Expedicio.TABLE_NAME, Expedicio.COL_ID + " = ? ", new String[]{expedicio.getId().toString()});
            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            if (e.getMessage() != null) Log.e("ExpedicioDAO", e.getMessage());
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * rutaData must be at least 6 characters in the dd/MM/yyyy shape. The conversion runs outside
     * the try, so a shorter string throws to the caller. substring(6) takes the year, (3,5) the
     * month and (0,2) the day. handler may be null, and representant must be non-null.
     */
    public boolean sync(MyBridge bridge, Handler handler, String rutaData, Integer representant) {

        boolean result = true;
        // dd/MM/yyyy -> yyyy-MM-dd
        rutaData = rutaData.substring(6) + "-" + rutaData.substring(3, 5) + "-" + rutaData.substring(0,2);

        if (handler != null) {
            sendMessage(handler, NAME, Expedicio.TABLE_NAME);
        }

        try {

            // Groups delivery rows by ALBA_EXPEDICIO and route, counting the ALBA_ALBARA values in
            // each group. HAVING keeps only the groups whose earliest ALBA_DATA equals the
            // converted date. The representant is an Integer placed as a number. The date is
            // escaped by doubling backslashes and single quotes.
            String SQLStr = "SELECT ALBA_EXPEDICIO, " +
                            "       MIN(ALBA_DATA) AS ALBA_DATA, " +
                            "       RURE_RUTA, " +
                            "       RUTA_DESCRIPCIO AS DESCRIPCIORUTA, " +
                            "       COUNT(ALBA_ALBARA) AS TOTALBARANS " +
                            "FROM RUTESREPRESENTANTS " +
                            "LEFT JOIN CLIENTS ON CLIE_RUTA=RURE_RUTA " +
                            "LEFT JOIN ALBARANS ON CLIE_CLIENT=ALBA_CLIENT " +
                            "                LEFT JOIN FACTURES ON FACT_FACTURA=ALBA_FACTURA " +
                            "      AND FACT_ANY=ALBA_ANYFACTURA " +
                            "      AND FACT_DIARI=ALBA_DIARIFACTURA " +
                            "      AND FACT_CANAL=ALBA_CANALFACTURA " +
                            "    LEFT JOIN RUTES ON RUTA_RUTA=CLIE_RUTA" +
                            " WHERE   ALBA_DIARI=0 " +
                            "      AND ALBA_ESTAT<>'H' " +
                            "      AND ALBA_CANAL=1 " +
                            "      AND RURE_REPRESENTANT=" + representant.toString() + " " +
                            "     GROUP BY ALBA_EXPEDICIO, CLIE_RUTA HAVING ALBA_DATA='" +
                            rutaData.replace("\\", "\\\\").replace("'", "''") + "'";

            bridge.connect();

            // A failed query returns false without an ERROR message and leaves the local table
            // untouched.
            if (!bridge.query(SQLStr)) {
                bridge.disconnect();
                return false;
            }

            SQLiteDatabase db = dao.getWritableDatabase();

            db.beginTransactionNonExclusive();

            try {

                // The drop and create are inside the transaction, so if anything later throws,
                // SQLite restores the old table and its rows.
                db.execSQL(Expedicio.DROP_TABLE);
                db.execSQL(Expedicio.CREATE_TABLE);

                JSONObject row = bridge.next();
                Expedicio expedicio;

                while (row != null) {

                    expedicio = new Expedicio();
                    expedicio.populate(row);

                    // Because the table has no key, each remote row becomes a new local row.
                    db.insertWithOnConflict(Expedicio.TABLE_NAME, null, expedicio.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
                    row = bridge.next();

                }

                db.setTransactionSuccessful();

            }
            catch (Exception e) {
                // Clearing result suppresses the END message sent below.
                result = false;
                if (handler != null) {
                    sendMessage(handler, ERROR, e.getMessage());
                }
                if (e.getMessage() != null) {
                    Log.e("ExpedicioDAO", e.getMessage());
                }
            }
            finally {
                db.endTransaction();
            }

        }
        catch (Exception e) {
            result = false;
            if (handler != null) {
                sendMessage(handler, ERROR, e.getMessage());
            }
            if (e.getMessage() != null) Log.e("ExpedicioDAO", e.getMessage());
        }

        // END is sent only on success, with an empty string as payload.
        if (result) {
            if (handler != null) {
                sendMessage(handler, END, "");
            }
        }

        // Reached after success and after any caught exception, so the bridge is disconnected on
        // every path except the early query-failure return, which disconnects itself.
        bridge.disconnect();

        return result;

    }

    private void sendMessage(Handler handler, int what, Object aux) {
        Message msg = new Message();
        msg.arg1 = what;
        msg.obj = aux;
        handler.sendMessage(msg);
    }


}
