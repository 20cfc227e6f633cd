/*
 * Keeps a local SQLite copy of server parameters and reads it back as a ParamPrigest.
 * getCreateTable and getDropTable return DDL statements as lists for the DAO to run. sync first
 * runs three small queries on the same MyBridge (invoice header, delivery-note header, client
 * digits). It then queries PARAMETRES and replaces the whole local table inside one transaction,
 * stamping the three extra values onto each row. llegir reads only the first row back. Progress
 * goes to a Handler as Messages whose arg1 is 0 (start, obj a string resource id), 1 (progress) or
 * 2 (error, obj the exception message).
 */
package com.calrotec.sysven.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calrotec.sysven.R;
import com.calrotec.sysven.etc.MyBridge;

import java.util.ArrayList;

import org.json.JSONObject;

public class ParamPrigestDAO {

    /**
     * Shared by the DDL builders, llegir and sync, so renaming it changes the table all of them
     * touch.
     */
    private static String table = "ParamPrigest";

    /**
     * Supplies the readable database for llegir and the writable one for sync.
     */
    private DAO dao = null;



    public ParamPrigestDAO(DAO dao) {
        this.dao = dao;
    }



    /**
     * The column names here must match the keys read in llegir and the ContentValues keys written
     * in sync; adding a field means updating all three. There is no primary key, so the table can
     * hold several rows.
     */
    public static ArrayList<String> getCreateTable() {

        ArrayList<String> list = new ArrayList<String>();

        String sentencia = "CREATE TABLE IF NOT EXISTS " + table + " (";
        sentencia += "controlCaixes         VARCHAR(1),";
        sentencia += "capAlbara             TEXT,";
        sentencia += "capFactura            TEXT,";
        sentencia += "idioma                TEXT,";
        sentencia += "tipusFacturacioClient TEXT,";
        sentencia += "clientActualitzarCoe  TEXT,";
        sentencia += "vacancesTipus         TEXT,";
        sentencia += "vacancesPercen        TEXT,";
        sentencia += "formaPagament         TEXT,";
        sentencia += "formaPagamentB        TEXT,";
        sentencia += "digitsClient          INTEGER)";

        list.add(sentencia);

        return list;
    }



    /**
     * Returned as a list to match the shape of getCreateTable, so callers can run both the same
     * way.
     */
    public static ArrayList<String> getDropTable() {
        ArrayList<String> list = new ArrayList<String>();
        list.add("DROP TABLE IF EXISTS " + table);
        return list;
    }



    /**
     * Opens a readable database and selects every row, but copies only the first row into a new
     * ParamPrigest. With zero rows, the returned object has all fields null. The cursor is closed
     * in both cases.
     */
    public ParamPrigest llegir() {

        ParamPrigest param = new ParamPrigest();
        SQLiteDatabase database = dao.getReadableDatabase();

        String sql = "SELECT * FROM " + table;
        Cursor cursor = database.rawQuery(sql, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            param.setControlCaixes(cursor.getString(cursor.getColumnIndex("controlCaixes")));
            param.setCapAlbara(cursor.getString(cursor.getColumnIndex("capAlbara")));
            param.setCapFactura(cursor.getString(cursor.getColumnIndex("capFactura")));
            param.setIdioma(cursor.getString(cursor.getColumnIndex("idioma")));
            param.setTipusFacturacioClient(cursor.getString(cursor.getColumnIndex("tipusFacturacioClient")));
            param.setClientActualitzarCoe(cursor.getString(cursor.getColumnIndex("clientActualitzarCoe")));
            param.setVacancesTipus(cursor.getString(cursor.getColumnIndex("vacancesTipus")));
            param.setVacancesPercen(cursor.getString(cursor.getColumnIndex("vacancesPercen")));
            param.setFormaPagament(cursor.getString(cursor.getColumnIndex("formaPagament")));
            param.setFormaPagamentB(cursor.getString(cursor.getColumnIndex("formaPagamentB")));
            param.setDigitsClient(cursor.getInt(cursor.getColumnIndex("digitsClient")));

        }
        cursor.close();

        return param;
    }



    /**
     * Returns true only when the PARAMETRES query succeeds and the replacement transaction is
     * marked successful and ends without error. It returns false if the main query returns false,
     * if any insert throws, or if anything else throws. Every failure path also sends a status-2
     * message with the exception text.
     */
    public boolean sync(MyBridge myBridge, Handler handler) {

        // Status 0 carries a string resource id (an int), not text, so the receiver must resolve
        // it.
        sendMessage(handler, 0, R.string.paramsPrigest);

        // Becomes true once the transaction has been marked successful
        boolean ok = false;

        try {
            // These three helpers catch their own exceptions and fall back to "" or 0. A failed
            // header or digits lookup therefore does not stop sync; the row is still stored with
            // the fallback values.
            String capFactura   = syncCapFactura(myBridge);
            String capAlbara    = syncCapAlbara(myBridge);
            Integer digitsClient= syncDigitsClients(myBridge);

            // Each server column is aliased to the local column name, so the MyBridge.getString
            // keys below are the same strings as the ContentValues keys.
            String sql = "";
            sql += "SELECT      PARA_CONTROLCAIXES AS controlCaixes, ";
            sql += "     PARA_IDIOMA AS idioma, ";
            sql += "     PARA_TIPUSFACTURACIOCLIENT AS tipusFacturacioClient, ";
            sql += "     PARA_CLIENTACTUALITZARCOE AS clientActualitzarCoe, ";
            sql += "     PARA_VACANCESTIPUS AS vacancesTipus, ";
            sql += "     PARA_VACANCESPERCEN AS vacancesPercen, ";
            sql += "     PARA_FORMAPAGAMENT AS formaPagament, ";
            sql += "     PARA_FORMAPAGAMENTB AS formaPagamentB ";

            // If query returns false, execution falls through to return false without opening the
            // local database, so the existing local row is kept.
            if (myBridge.query(sql + " FROM PARAMETRES ")) {

                SQLiteDatabase database = dao.getWritableDatabase();

                try {
                    database.beginTransaction();
                    // The delete is inside the transaction, so if an insert fails the old row stays.
                    database.delete(table, null, null);

                    JSONObject json = myBridge.next();

                    int index = 0;
                    // Because total is fixed at 1, the reported value is index*100. After the
                    // first row it is 100, and a second row would report 200.
                    int total = 1;
                    ContentValues valors;

                    // An interrupted thread leaves the loop early but still reaches
                    // setTransactionSuccessful, so rows inserted before the interruption are
                    // committed.
                    while (json != null && !Thread.currentThread().isInterrupted()) {
                        valors = new ContentValues();
                        valors.put("controlCaixes",         MyBridge.getString(json, "controlCaixes"));
                        // The same capFactura, capAlbara and digitsClient values go into every row
                        // the loop inserts.
                        valors.put("capFactura",            capFactura);
                        valors.put("capAlbara",             capAlbara);
                        valors.put("idioma",                MyBridge.getString(json, "idioma"));
                        valors.put("tipusFacturacioClient", MyBridge.getString(json, "tipusFacturacioClient"));
                        valors.put("clientActualitzarCoe",  MyBridge.getString(json, "clientActualitzarCoe"));
                        valors.put("vacancesTipus",         MyBridge.getString(json, "vacancesTipus"));
                        valors.put("vacancesPercen",        MyBridge.getString(json, "vacancesPercen"));
                        valors.put("formaPagament",         MyBridge.getString(json, "formaPagament"));
                        valors.put("formaPagamentB",        MyBridge.getString(json, "formaPagamentB"));
                        valors.put("digitsClient",          digitsClient);
                        // insertOrThrow throws instead of returning -1. That sends control to the
                        // catch, where the transaction is left unmarked and the earlier delete is
                        // undone.
                        database.insertOrThrow(table, null, valors);

                        json = myBridge.next();
                        sendMessage(handler, 1, ++index * 100/total);
                    }

                    // Reached only after the loop ends without an exception, so ok is true only
                    // when the inserts and the delete are to be committed.
                    database.setTransactionSuccessful();
                    ok = true;

                } catch (Exception ex) {
                    sendMessage(handler, 2, ex.getMessage());
                    if (ex.getMessage() != null) Log.e("ParamPrigestDAO", ex.getMessage());
                    // The finally block still runs after this return. endTransaction then rolls
                    // back, because setTransactionSuccessful was never called.
                    return false;

                } finally {
                    // endTransaction commits only if the transaction was marked successful;
                    // otherwise it rolls back. The database is then closed.
                    try {
                        database.endTransaction();
                        database.close();
                    } catch (Exception ex) {
                        sendMessage(handler, 2, ex.getMessage());
                        if (ex.getMessage() != null) Log.e("ParamPrigestDAO", ex.getMessage());
                        // A return inside finally replaces any pending return. Here ok tells
                        // whether the transaction had been marked successful before ending it
                        // failed.
                        return ok;
                    }
                }

                return true;
            }

            return false;

        } catch (Exception ex) {
            sendMessage(handler, 2, ex.getMessage());
            if (ex.getMessage() != null) Log.e("ParamPrigestDAO", ex.getMessage());
        }

        return false;
    }



    /**
     * Runs on the server and returns the delivery-note header text for format code 'ALBARA',
     * channel 1. The text is the description memo joined for language code 'CAS'. The server-side
     * IF falls back to FOIM_DADESEMPRESA when that memo is null or empty, which includes when the
     * LEFT JOIN finds no description row. Only the first result row is read. It returns "" if the
     * query returns false, no row comes back, the thread is interrupted, or anything throws.
     */
    public String syncCapAlbara(MyBridge myBridge) {
        String text = "";
        try {
            String sql = "";
            sql += "SELECT DEID_IDIOMA, ";
            sql += "IF(ISNULL(DEID_DESCRIPCIOMEMO) OR DEID_DESCRIPCIOMEMO='',FOIM_DADESEMPRESA, DEID_DESCRIPCIOMEMO) AS TEXT ";
            sql += "FROM FORMATIMPRESSOS ";
            sql += "LEFT JOIN DESCRIPCIONSIDIOMES ON DEID_TIPUS='I' AND DEID_CODIALFANUMERIC=FOIM_FORMATIMPRES AND DEID_CANAL=FOIM_CANAL AND DEID_IDIOMA='CAS' ";
            sql += "WHERE FOIM_FORMATIMPRES='ALBARA' AND FOIM_CANAL=1";

            if (myBridge.query(sql)) {

                try {
                    JSONObject json = myBridge.next();

                    if (json != null && !Thread.currentThread().isInterrupted()) {
                        text = MyBridge.getString(json, "TEXT");
                        // Calls next once more after the single expected row; the returned value
                        // is discarded.
                        myBridge.next();
                    }

                } catch (Exception ex) {
                    if (ex.getMessage() != null) Log.e("ParamPrigestDAO", ex.getMessage());
                }
            }

        } catch (Exception ex) {
            if (ex.getMessage() != null) Log.e("ParamPrigestDAO", ex.getMessage());
        }

        return text;
    }



    /**
     * Same lookup as syncCapAlbara, but for format code 'FACTURA'. The embedded newlines only
     * separate the SQL clauses. It returns "" under the same failure conditions.
     */
    public String syncCapFactura(MyBridge myBridge) {
        String text = "";

        try {
            String sql = "";
            sql += "SELECT DEID_IDIOMA, ";
            sql += "IF(ISNULL(DEID_DESCRIPCIOMEMO) OR DEID_DESCRIPCIOMEMO=\"\",FOIM_DADESEMPRESA, DEID_DESCRIPCIOMEMO) AS TEXT ";
            sql += "FROM FORMATIMPRESSOS\n";
            sql += "LEFT JOIN DESCRIPCIONSIDIOMES ON DEID_TIPUS='I' AND DEID_CODIALFANUMERIC=FOIM_FORMATIMPRES AND DEID_CANAL=FOIM_CANAL AND DEID_IDIOMA='CAS'\n";
            sql += "WHERE FOIM_FORMATIMPRES='FACTURA' AND FOIM_CANAL=1";

            if (myBridge.query(sql)) {

                try {
                    JSONObject json = myBridge.next();

                    if (json != null && !Thread.currentThread().isInterrupted()) {
                        text = MyBridge.getString(json, "TEXT");
                        myBridge.next();
                    }

                } catch (Exception ex) {
                    if (ex.getMessage() != null) Log.e("ParamPrigestDAO", ex.getMessage());
                }
            }

        } catch (Exception ex) {
            if (ex.getMessage() != null) Log.e("ParamPrigestDAO", ex.getMessage());
        }

        return text;
    }



    /**
     * Reads PACO_DIGITSCLIENTS from the PARAMETRESCOMPTABILITAT row whose PACO_REGISTRE is '000'.
     * The local int starts at 0, so any failure, missing row or interruption returns 0, boxed to a
     * non-null Integer.
     */
    public Integer syncDigitsClients(MyBridge myBridge) {
        int digits = 0;

        try {
            String sql = "";
            sql += "SELECT PACO_DIGITSCLIENTS AS digits ";
            sql += "FROM PARAMETRESCOMPTABILITAT ";
            sql += "WHERE PACO_REGISTRE='000'";

            if (myBridge.query(sql)) {

                try {
                    JSONObject json = myBridge.next();

                    if (json != null && !Thread.currentThread().isInterrupted()) {
                        digits = MyBridge.getInt(json, "digits");
                        myBridge.next();
                    }

                } catch (Exception ex) {
                    if (ex.getMessage() != null) Log.e("ParamPrigestDAO", ex.getMessage());
                }
            }

        } catch (Exception ex) {
            if (ex.getMessage() != null) Log.e("ParamPrigestDAO", ex.getMessage());
        }

        return digits;
    }



    /**
     * Builds a Message with arg1 as the status code and obj as the payload, then posts it. handler
     * must be non-null, because sync calls this at its very start and in every error path.
     */
    private void sendMessage(Handler handler, int status, Object value) {
        Message msg = new Message();
        msg.arg1 = status;
        msg.obj = value;
        handler.sendMessage(msg);
    }

}
