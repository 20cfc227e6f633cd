/*
 * Copies the live tariff-exception detail rows from the server into a local SQLite table of the
 * same shape, replacing the previous copy. The static methods supply the DDL to create or drop the
 * local table and its indexes. sync first counts the matching server rows for progress, then runs
 * the main query and inserts each returned row inside one transaction, so the local table is
 * either fully replaced or left untouched. Progress and errors are posted to the caller's Handler
 * as messages.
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

public class DetallExcepcionsTarifaDAO {

    /**
     * Local table name, shared by the DDL, the delete and every insert; the server queries name
     * the source table in upper case instead.
     */
    private static String table = "DetallExcepcionsTarifes";
    private DAO dao;

    public DetallExcepcionsTarifaDAO(DAO dao) {
        this.dao = dao;
    }

    /**
     * Returns the statements in the order they must run: the table first, then the two indexes
     * that reference it. The two date columns are VARCHAR(8) because sync stores them as
     * eight-digit year-month-day strings.
     */
    public static ArrayList<String> getCreateTable() {
        ArrayList<String> result = new ArrayList<String>();
        String query = "CREATE TABLE ";
        query += table + " (DETA_DETALL    INTEGER,";
        query += "DETA_TIPUS     VARCHAR(  1),";
        query += "DETA_TARIFA    VARCHAR( 10),";
        query += "DETA_PRODUCTE  VARCHAR( 15),";
        query += "DETA_PREU      VARCHAR(  1),";
        query += "DETA_TIPUSDTE1 INTEGER,";
        query += "DETA_DTE       REAL,";
        query += "DETA_PREUFIX   REAL,";
        query += "DETA_AVIS      TEXT,";
        query += "DETA_ESCALAT   VARCHAR(  1),";
        query += "DETA_DATAINICI VARCHAR(  8),";
        query += "DETA_DATAFI    VARCHAR(  8),";
        query += "DETA_INCREMENT REAL,";
        query += "DETA_TESTTIPUS VARCHAR(  1),";
        query += "PRIMARY KEY  (DETA_DETALL))";
        result.add(query);
        // Index _1 serves lookups by type, tariff, test type and product; index _2 serves lookups
        // by test type and product alone.
        query = "CREATE INDEX " + table + "_1  ON ";
        query += table + " (DETA_TIPUS, DETA_TARIFA, DETA_TESTTIPUS, DETA_PRODUCTE)";
        result.add(query);
        query = "CREATE INDEX " + table + "_2  ON ";
        query += table + " (DETA_TESTTIPUS, DETA_PRODUCTE)";
        result.add(query);
        return result;
    }

    public static ArrayList<String> getDropTable() {
        ArrayList<String> result = new ArrayList<String>();
        result.add("DROP TABLE IF EXISTS " + table);
        return result;
    }

    /**
     * Returns true only when every server row was copied and committed. Returns false when the
     * main query fails, the thread is interrupted or any exception is caught; in those cases the
     * local table keeps its earlier contents.
     */
    public boolean sync(MyBridge bridge, Handler handler) {
        this.sendMessage(handler, 0, R.string.detall_excepcions_tarifa);
        try {
			/* Contador inicial */
            int count = 0;
            // The count uses the same join and filter as the main query, so the count matches the
            // number of rows the loop will see.
            String query = "SELECT      COUNT(DETA_DETALL) AS count ";
            query += "FROM DETALLEXCEPCIONSTARIFES ";
            query += "LEFT JOIN EXCEPCIONSTARIFES ON ";
            query += "      (TARI_TIPUS=DETA_TIPUS AND TARI_TARIFA=DETA_TARIFA) ";
            // The LEFT JOIN keeps detail rows with no tariff header; for those TARI_DATAFI is null
            // and the second condition passes. Rows whose own end date or header end date is
            // already past are left out.
            query += "WHERE (DETA_DATAFI IS NULL OR DETA_DATAFI >= CURDATE()) ";
            query += "  AND (TARI_DATAFI IS NULL OR TARI_DATAFI >= CURDATE())";
            bridge.connect();
            // If the count query fails or returns no row, count stays 0 and no progress messages
            // are sent later.
            if (bridge.query(query)) {
                JSONObject jso = bridge.next();
                if (jso != null) {
                    count = MyBridge.getInt(jso, "count");
                }
            }
			/* Consulta */
            query = "SELECT      DETA_DETALL, ";
            query += "     DETA_TIPUS, ";
            query += "     DETA_TARIFA, ";
            query += "     DETA_PRODUCTE, ";
            query += "     DETA_PREU, ";
            query += "     DETA_TIPUSDTE1, ";
            query += "     DETA_DTE,";
            query += "     DETA_PREUFIX, ";
            query += "     DETA_AVIS, ";
            query += "     DETA_ESCALAT, ";
            // The dates come back as yyyymmdd text under the aliases DATAINICI and DATAFI, which
            // is why the inserts below read those keys.
            query += "     DATE_FORMAT(DETA_DATAINICI,'%Y%m%d') AS DATAINICI, ";
            query += "     DATE_FORMAT(DETA_DATAFI,'%Y%m%d')    AS DATAFI, ";
            query += "     DETA_INCREMENT, ";
            query += "     DETA_TESTTIPUS ";
            query += "FROM DETALLEXCEPCIONSTARIFES ";
            query += "LEFT JOIN EXCEPCIONSTARIFES ON ";
            query += "      (TARI_TIPUS=DETA_TIPUS AND TARI_TARIFA=DETA_TARIFA) ";
            query += "WHERE (DETA_DATAFI IS NULL OR DETA_DATAFI >= CURDATE()) ";
            query += "  AND (TARI_DATAFI IS NULL OR TARI_DATAFI >= CURDATE())";
            if (bridge.query(query)) {
                // The database is opened only after the main query has succeeded, and the finally
                // block closes it again.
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
                        values.put("DETA_DETALL", MyBridge.getInt(jso, "DETA_DETALL"));
                        values.put("DETA_TIPUS", MyBridge.getString(jso, "DETA_TIPUS"));
                        values.put("DETA_TARIFA", MyBridge.getString(jso, "DETA_TARIFA"));
                        values.put("DETA_PRODUCTE", MyBridge.getString(jso, "DETA_PRODUCTE"));
                        values.put("DETA_PREU", MyBridge.getString(jso, "DETA_PREU"));
                        values.put("DETA_TIPUSDTE1", MyBridge.getInt(jso, "DETA_TIPUSDTE1"));
                        values.put("DETA_DTE", MyBridge.getDouble(jso, "DETA_DTE"));
                        values.put("DETA_PREUFIX", MyBridge.getDouble(jso, "DETA_PREUFIX"));
                        values.put("DETA_AVIS", MyBridge.getString(jso, "DETA_AVIS"));
                        values.put("DETA_ESCALAT", MyBridge.getString(jso, "DETA_ESCALAT"));
                        values.put("DETA_DATAINICI", MyBridge.getString(jso, "DATAINICI"));
                        values.put("DETA_DATAFI", MyBridge.getString(jso, "DATAFI"));
                        values.put("DETA_INCREMENT", MyBridge.getDouble(jso, "DETA_INCREMENT"));
                        values.put("DETA_TESTTIPUS", MyBridge.getString(jso, "DETA_TESTTIPUS"));
                        // DETA_DETALL is the primary key, so a duplicate id from the server throws
                        // here, and the catch below then rolls back the whole copy.
                        sdb.insertOrThrow(table, null, values);
                        jso = bridge.next();
                        ++i;
                        /* Sin contador no se puede calcular el progreso */
                        if (count > 0) {
                            // Integer percent: with count 200, the 50th row sends 50 * 100 / 200 =
                            // 25.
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
                    // The error text goes to the handler with code 2. The method then falls
                    // through to return false, and the finally block ends the transaction without
                    // success.
                    this.sendMessage(handler, 2, e.getMessage());
                    if (e.getMessage() != null) Log.e("DtlExcepcionsTarifaDAO", e.getMessage());
                } finally {
                    // endTransaction commits only if setTransactionSuccessful was reached;
                    // otherwise it rolls back the delete and the inserts.
                    sdb.endTransaction();
                    sdb.close();
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            // Covers failures before the transaction starts, such as connecting, querying or
            // opening the database. getMessage can be null, which is why Log.e is guarded.
            this.sendMessage(handler, 2, e.getMessage());
            if (e.getMessage() != null) Log.e("DtlExcepcionsTarifaDAO", e.getMessage());
        }
        return false;
    }

    /**
     * arg1 carries the kind of message as used in this class: 0 with a string resource id at the
     * start, 1 with a progress percent, and 2 with an error message.
     */
    private void sendMessage(Handler handler, int id, Object obj) {
        Message message = new Message();
        message.arg1 = id;
        message.obj = obj;
        handler.sendMessage(message);
    }

}
