/*
 * Copies the remote EXCEPCIONSTARIFES rows whose end date is unset or not yet past into a local
 * SQLite table of the same shape, and reports progress through an Android Handler. getCreateTable
 * and getDropTable return the DDL as lists of statements. sync counts the remote rows to size the
 * progress bar, then runs the data query, empties the local table and inserts each row inside one
 * transaction. Messages carry a code in arg1: 0 with a string resource id at the start, 1 with a
 * percentage after each row, and 2 with an error message.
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

public class ExcepcionsTarifaDAO {

    private DAO dao;
    /**
     * Local table name used by the DDL and by sync. The remote queries name their table
     * separately.
     */
    private static String table = "ExcepcionsTarifes";

    public ExcepcionsTarifaDAO (DAO dao) {
        this.dao = dao;
    }

    public static ArrayList<String> getCreateTable() {
        ArrayList<String> sql = new ArrayList<String>();
        // The key is (TIPUS, TARIFA), so a repeated pair makes insertOrThrow in sync throw, and
        // the whole copy fails. The date columns hold 8-character yyyyMMdd text, produced by
        // DATE_FORMAT in the remote query.
        sql.add("CREATE TABLE " + table + " (TARI_TARIFA     VARCHAR( 10)," +
                                            "TARI_TIPUS      VARCHAR(  1)," +
                                            "TARI_DESCRIPCIO VARCHAR(255)," +
                                            "TARI_DATAINICI  VARCHAR(  8)," +
                                            "TARI_DATAFI     VARCHAR(  8)," +
                                            "PRIMARY KEY  (TARI_TIPUS, TARI_TARIFA))");
        return sql;
    }

    public static ArrayList<String> getDropTable() {
        ArrayList<String> sql = new ArrayList<String>();
        sql.add("DROP TABLE IF EXISTS " + table);
        return sql;
    }

    /**
     * Returns false if the count step throws, the data query fails, the thread is interrupted or
     * any insert throws, and true otherwise. handler must be non-null because sendMessage uses it
     * directly.
     */
    public boolean sync(MyBridge bridge, Handler handler) {

        boolean result = true;
        int progress, totalProgress, progressUpdate = 0;
        JSONObject row;
        ContentValues values;

        sendMessage(handler, 0, R.string.excepcions_tarifa);

        try {

            // Uses the same WHERE as the data query, so the count matches the rows copied. CURDATE
            // is evaluated by the remote server.
            String SQLCount = "SELECT      COUNT(*) AS count  " +
                              " FROM EXCEPCIONSTARIFES " +
                              " WHERE (TARI_DATAFI IS NULL OR TARI_DATAFI >= CURDATE())";

            bridge.connect();

            if (bridge.query(SQLCount)) {
                row = bridge.next();
                // A failed count query or an empty result leaves totalProgress at 0, which keeps
                // every progress update at 0.
                totalProgress = row != null ? MyBridge.getInt(row, "count") : 0;
            }
            else {
                totalProgress = 0;
            }

        }
        catch (Exception e) {
            sendMessage(handler, 2, e.getMessage());
            if (e.getMessage() != null) Log.e("ExcepcionsTarifaDAO", e.getMessage());
            return false;
        }

        try {

            String SQLStr = "SELECT      TARI_TARIFA, " +
                            "     TARI_TIPUS, " +
                            "     TARI_DESCRIPCIO, " +
                            "     DATE_FORMAT(TARI_DATAINICI,'%Y%m%d') AS DATAINICI, " +
                            "     DATE_FORMAT(TARI_DATAFI,'%Y%m%d') AS DATAFI " +
                            " FROM EXCEPCIONSTARIFES " +
                            " WHERE (TARI_DATAFI IS NULL OR TARI_DATAFI >= CURDATE())";

            // Returns before the local delete, so the existing local rows stay as they were.
            if (!bridge.query(SQLStr)) return false;

            SQLiteDatabase db = dao.getWritableDatabase();

            try {

                db.beginTransaction();

                // Runs inside the transaction, so on failure or interrupt endTransaction restores
                // the deleted rows.
                db.delete(table, null, null);

                row = bridge.next();
                progress = 0;

                // An interrupt ends the loop early, and the return below rolls back the whole copy.
                while ((row != null) && (!Thread.currentThread().isInterrupted())) {

                    values = new ContentValues();

                    values.put("TARI_TARIFA",     MyBridge.getString(row, "TARI_TARIFA"));
                    values.put("TARI_TIPUS",      MyBridge.getString(row, "TARI_TIPUS"));
                    values.put("TARI_DESCRIPCIO", MyBridge.getString(row, "TARI_DESCRIPCIO"));
                    values.put("TARI_DATAINICI",  MyBridge.getString(row, "DATAINICI"));
                    values.put("TARI_DATAFI",     MyBridge.getString(row, "DATAFI"));

                    db.insertOrThrow(table, null, values);

                    row = bridge.next();
                    progress++;

                    // Multiplying before dividing keeps integer precision. For the 37th of 150
                    // rows this gives 37*100/150 = 24.
                    progressUpdate = totalProgress > 0 ? progress * 100 / totalProgress : 0;

                    sendMessage(handler, 1, progressUpdate);

                }

                if (Thread.currentThread().isInterrupted()) return false;

                db.setTransactionSuccessful();

            }
            catch (Exception e) {
                // The transaction was never marked successful, so the finally block rolls back to
                // the previous contents.
                result = false;
                sendMessage(handler, 2, e.getMessage());
                if (e.getMessage() != null) Log.e("ExcepcionsTarifaDAO", e.getMessage());
            }
            finally {
                db.endTransaction();
                // Closes the database after every sync, whether it succeeded or failed.
                db.close();
            }

        }
        catch (Exception e) {
            result = false;
            sendMessage(handler, 2, e.getMessage());
            if (e.getMessage() != null) Log.e("ExcepcionsTarifaDAO", e.getMessage());
        }

        return result;

    }

    /**
     * Builds a fresh Message with the code in arg1 and the payload in obj. The what field is left
     * at 0.
     */
    private void sendMessage(Handler handler, int what, Object aux) {
        Message msg = new Message();
        msg.arg1 = what;
        msg.obj = aux;
        handler.sendMessage(msg);
    }

}
