/*
 * Copies the server's tariff-exception scale rows into a local SQLite table, keeping only those
 * whose detail line and tariff header have not expired. The static methods give the DDL for
 * creating and dropping the table and its index. sync counts the rows first for progress, then
 * deletes and refills the local table inside one transaction, so it is either replaced whole or
 * left as it was. Progress and errors reach the caller through the Handler.
 */
package com.calrotec.sysven.model;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calrotec.sysven.R;
import com.calrotec.sysven.etc.MyBridge;

import java.util.ArrayList;

import org.json.JSONObject;

public class EscalatExcepcionsTarifaDAO {

    /**
     * Local table name, used by the DDL, the delete and the inserts.
     */
    private static String table = "EscalatExcepcionsTarifes";
    private DAO dao;

    public EscalatExcepcionsTarifaDAO(DAO dao) {
        this.dao = dao;
    }

    /**
     * The table is created first and then the index that depends on it. ESTA_ESCALAT is the key,
     * and the index supports lookups of a tariff's scale rows by type, tariff and detail line.
     */
    public static ArrayList<String> getCreateTable() {
        ArrayList<String> result = new ArrayList<String>();
        String query = "CREATE TABLE ";
        query += table + " (ESTA_ESCALAT      INTEGER,";
        query += "ESTA_TIPUS        VARCHAR(  1),";
        query += "ESTA_TARIFA       VARCHAR( 10),";
        query += "ESTA_DETALL       INTEGER,";
        query += "ESTA_QUANTITAT    REAL,";
        query += "ESTA_PREU         VARCHAR(  1),";
        query += "ESTA_TIPUSDTE1    INTEGER,";
        query += "ESTA_DTE          REAL,";
        query += "ESTA_PREUFIX      REAL,";
        query += "ESTA_INCREMENT    REAL,";
        query += "PRIMARY KEY  (ESTA_ESCALAT))";
        result.add(query);
        query = "CREATE INDEX ";
        query += table + "_1  ON ";
        query += table + " (ESTA_TIPUS, ESTA_TARIFA, ESTA_DETALL)";
        result.add(query);
        return result;
    }

    public static ArrayList<String> getDropTable() {
        ArrayList<String> result = new ArrayList<String>();
        result.add("DROP TABLE IF EXISTS " + table);
        return result;
    }

    /**
     * Returns true only after all rows are inserted and the transaction is marked successful. Any
     * failed query, interrupt or exception returns false with the earlier local rows kept.
     */
    public boolean sync(MyBridge bridge, Handler handler) {
        this.sendMessage(handler, 0, R.string.escalat_excepcions_tarifa);
        try {
			/* Contador inicial */
            int count = 0;
            // Counts over the same joins and filter as the main query, so the progress percent
            // reaches 100 at the last row.
            String query = "SELECT      COUNT(*) count ";
            query += " FROM ESCALATEXCEPCIONSTARIFES ";
            // Two LEFT JOINs reach the tariff header through the detail line. A scale row with no
            // matching detail has null detail and header end dates, so it passes both conditions
            // and is copied.
            query += " LEFT JOIN DETALLEXCEPCIONSTARIFES ON ";
            query += "       (DETA_DETALL=ESTA_DETALL) ";
            query += " LEFT JOIN EXCEPCIONSTARIFES ON ";
            query += "       (TARI_TIPUS=DETA_TIPUS AND TARI_TARIFA=DETA_TARIFA) ";
            query += " WHERE (DETA_DATAFI IS NULL OR DETA_DATAFI >= CURDATE()) ";
            query += "   AND (TARI_DATAFI IS NULL OR TARI_DATAFI >= CURDATE())";
            bridge.connect();
            // If counting fails or yields no row, count stays 0 and progress is not reported.
            if (bridge.query(query)) {
                JSONObject jso = bridge.next();
                if (jso != null) {
                    count = MyBridge.getInt(jso, "count");
                }
            }
			/* Consulta */
            query = "SELECT      ESTA_ESCALAT, ";
            query += "     ESTA_TIPUS, ";
            query += "     ESTA_TARIFA, ";
            query += "     ESTA_DETALL, ";
            query += "     ESTA_QUANTITAT, ";
            query += "     ESTA_PREU, ";
            query += "     ESTA_TIPUSDTE1, ";
            query += "     ESTA_DTE, ";
            query += "     ESTA_PREUFIX, ";
            query += "     ESTA_INCREMENT ";
            query += " FROM ESCALATEXCEPCIONSTARIFES ";
            query += " LEFT JOIN DETALLEXCEPCIONSTARIFES ON ";
            query += "       (DETA_DETALL=ESTA_DETALL) ";
            query += " LEFT JOIN EXCEPCIONSTARIFES ON ";
            query += "       (TARI_TIPUS=DETA_TIPUS AND TARI_TARIFA=DETA_TARIFA) ";
            query += " WHERE (DETA_DATAFI IS NULL OR DETA_DATAFI >= CURDATE()) ";
            query += "   AND (TARI_DATAFI IS NULL OR TARI_DATAFI >= CURDATE())";
            if (bridge.query(query)) {
                // The database is opened only once the main query has succeeded, and it is closed
                // in the finally block.
                SQLiteDatabase sdb = dao.getWritableDatabase();
                try {
                    sdb.beginTransaction();
                    // The local rows are removed only once the main query has succeeded, and inside
                    // the transaction, so a failed query or copy leaves the previous copy in place.
                    sdb.delete(table, null, null);
                    JSONObject jso = bridge.next();
                    int i = 0;
					/* Se procesa el query */
                    while (jso != null && !Thread.currentThread().isInterrupted()) {
                        ContentValues values = new ContentValues();
                        values.put("ESTA_ESCALAT", MyBridge.getInt(jso, "ESTA_ESCALAT"));
                        values.put("ESTA_TIPUS", MyBridge.getString(jso, "ESTA_TIPUS"));
                        values.put("ESTA_TARIFA", MyBridge.getString(jso, "ESTA_TARIFA"));
                        values.put("ESTA_DETALL", MyBridge.getInt(jso, "ESTA_DETALL"));
                        values.put("ESTA_QUANTITAT", MyBridge.getDouble(jso, "ESTA_QUANTITAT"));
                        values.put("ESTA_PREU", MyBridge.getString(jso, "ESTA_PREU"));
                        values.put("ESTA_TIPUSDTE1", MyBridge.getInt(jso, "ESTA_TIPUSDTE1"));
                        values.put("ESTA_DTE", MyBridge.getDouble(jso, "ESTA_DTE"));
                        values.put("ESTA_PREUFIX", MyBridge.getDouble(jso, "ESTA_PREUFIX"));
                        values.put("ESTA_INCREMENT", MyBridge.getDouble(jso, "ESTA_INCREMENT"));
                        // A repeated ESTA_ESCALAT violates the primary key and throws, which rolls
                        // back the delete and all inserts.
                        sdb.insertOrThrow(table, null, values);
                        jso = bridge.next();
                        ++i;
                        /* Sin contador no se puede calcular el progreso */
                        if (count > 0) {
                            // For example, with count 40, the 10th row sends 10 * 100 / 40 = 25.
                            this.sendMessage(handler, 1, i * 100 / count);
                        }
                    }
                    // An interrupt ends the loop early; returning here rolls back the whole copy.
                    if (Thread.currentThread().isInterrupted()) {
                        return false;
                    }
                    sdb.setTransactionSuccessful();
                    return true;
                } catch (Exception e) {
                    // After reporting code 2, control leaves through the finally block and reaches
                    // return false, with the transaction rolled back.
                    this.sendMessage(handler, 2, e.getMessage());
                    if (e.getMessage() != null) Log.e("EscalatExcepTarifaDAO", e.getMessage());
                } finally {
                    // This commits only if setTransactionSuccessful ran; every other path rolls
                    // back.
                    sdb.endTransaction();
                    sdb.close();
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            // Catches failures from connecting, querying or opening the database, before any local
            // change. A null message is sent but not logged.
            this.sendMessage(handler, 2, e.getMessage());
            if (e.getMessage() != null) Log.e("EscalatExcepTarifaDAO", e.getMessage());
        }
        return false;
    }

    /**
     * The code in arg1 tells the handler what obj holds: 0 for the title resource id, 1 for a
     * percent, and 2 for an error message.
     */
    private void sendMessage(Handler handler, int id, Object obj) {
        Message message = new Message();
        message.arg1 = id;
        message.obj = obj;
        handler.sendMessage(message);
    }

}
