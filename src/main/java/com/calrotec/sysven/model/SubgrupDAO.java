/*
 * Keeps a local SQLite copy of the subgroup table and refills it from the remote SUBGRUPS table
 * through a MyBridge connection. The static helpers return the statements that create or drop the
 * table, and list returns a cursor for display. sync first asks the remote side for a row count,
 * then replaces every local row inside one transaction. It reports the table name, progress and
 * errors to a Handler as messages whose arg1 holds the type, and closes the database once writing
 * ends.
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

/**
 * Data Access Object for Subgrups.
 */
public class SubgrupDAO {
    /**
     * Table name shared by the create and drop statements, list and sync, so every statement works
     * on the same table.
     */
    private static String table = "Subgrups";

    private DAO dao;
    public SubgrupDAO(DAO dao) {
        this.dao = dao;
    }

    /**
     * Returns the statements as a list so the caller can run them in order. Here there is a single
     * CREATE with codiSubgrup as primary key, so insertOrThrow in sync throws on a duplicate code.
     */
    public static ArrayList<String> getCreateTable() {
        ArrayList<String> query = new ArrayList<String>();

        String q = "CREATE TABLE IF NOT EXISTS " + table + " (";
        q+=" codiSubgrup     VARCHAR(5)  ,";
        q+=" descripcio      VARCHAR(50) ,";
        q+=" codiGrup        VARCHAR(5)  ,";
        q+=" PRIMARY KEY    (codiSubGrup))";
        query.add(q);

        return query;
    }

    public static ArrayList<String> getDropTable(){
        ArrayList<String> query = new ArrayList<String>();

        query.add("DROP TABLE IF EXISTS " + table);

        return query;
    }

    /**
     * Aliases the key as _id, the column name Android's CursorAdapter requires, and orders rows by
     * description. The caller owns the returned cursor and must close it.
     */
    public Cursor list(){
        SQLiteDatabase db = dao.getReadableDatabase();
        String sql = "SELECT codiSubgrup AS _id, descripcio FROM " + table + " ORDER BY descripcio";
        return db.rawQuery(sql,null);
    }

    // Message types: 0 = name, 1 = progress, 2 = error
    public boolean sync(MyBridge bridge,Handler callback) {
        // Rows inserted so far, used as the numerator of the progress percentage.
        int read = 0;
        boolean succes = false;
        sendMessage(callback,0, R.string.subgrups);
        try {
            String sql = "";
            sql+="SELECT      COUNT(SUGR_SUBGRUP) AS count";
            sql+=" FROM SUBGRUPS ";

            bridge.connect();
            // Stays 0 when the count query fails or returns no row. In that case no progress
            // messages are sent, so the percentage never divides by zero.
            int count = 0;
            if(bridge.query(sql)){
                try {
                    JSONObject fila = bridge.next();
                    if (fila != null) {
                        count = MyBridge.getInt(fila, "count");
                    }
                } catch (Exception e) {
                    sendMessage(callback,2, e.getMessage());
                    if (e.getMessage() != null) Log.e("SubgrupDAO", e.getMessage());
                    return false;
                }
            }

            // Fase de sincronització de la taula de subgrups
            sql="";
            sql+="SELECT      SUGR_SUBGRUP    AS codiSubgrup,";
            sql+="     SUGR_DESCRIPCIO AS descripcio ,";
            sql+="     SUGR_GRUP       AS codiGrup    ";
            sql+=" FROM SUBGRUPS ";

            if (bridge.query(sql)){
                SQLiteDatabase db = dao.getWritableDatabase();
                try{
                    db.beginTransaction();
                    // The clear runs inside the transaction, so a failure or an interruption rolls
                    // the old rows back instead of leaving the table empty.
                    db.delete(table,null,null);
                    JSONObject fila = bridge.next();
                    // Stops early when the thread is interrupted, which lets a caller cancel a
                    // long sync.
                    while ((fila != null) && !Thread.currentThread().isInterrupted()) {
                        ContentValues values = new ContentValues();
                        values.put("codiSubgrup", MyBridge.getString(fila, "codiSubgrup"));
                        values.put("descripcio", MyBridge.getString(fila, "descripcio"));
                        values.put("codiGrup", MyBridge.getString(fila, "codiGrup"));
                        db.insertOrThrow(table, null, values);
                        fila = bridge.next();
                        read++;
                        // Integer percentage: reading 3 of a count of 12 gives 100*3/12 = 25.
                        if (count > 0) sendMessage(callback,1, (100*read/count));
                    }
                    // Returning here skips setTransactionSuccessful, so endTransaction in the
                    // finally block rolls back the delete and all inserts.
                    if (Thread.currentThread().isInterrupted()) return false;
                    db.setTransactionSuccessful();
                    succes = true;
                } catch (Exception e){
                    sendMessage(callback,2, e.getMessage());
                    if (e.getMessage() != null) Log.e("SubgrupDAO", e.getMessage());
                } finally {
                    // Runs on every path and commits only if setTransactionSuccessful was reached;
                    // the database is then closed.
                    db.endTransaction();
                    db.close();
                }
            } else return false;
        } catch (Exception e){
            sendMessage(callback,2, e.getMessage());
            if (e.getMessage() != null) Log.e("SubgrupDAO", e.getMessage());
            return succes;
        }
        return succes;
    }

    /**
     * The message type goes in arg1 and the payload in obj: a string resource id, a percentage or
     * the error text.
     */
    private void sendMessage(Handler h,int type, Object param){
        Message m = new Message();
        m.arg1 = type;
        m.obj = param;
        h.sendMessage(m);
    }


}
