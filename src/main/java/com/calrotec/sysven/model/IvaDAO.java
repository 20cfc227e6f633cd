/*
 * Keeps the local IVAS table in step with the remote TIPUSIVES data and reads it back as an Iva.
 * sync asks the remote side through MyBridge for the latest rate of each type, then drops,
 * recreates and refills the local table in one transaction. find returns the first stored row.
 * Progress and errors go to an optional Handler, using the same arg1 codes as IntercanviDAO.
 */
package com.calrotec.sysven.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calrotec.sysven.etc.MyBridge;

import org.json.JSONObject;

public class IvaDAO {

    /**
     * Handler arg1 codes: 0 carries the table name, 2 an error message.
     */
    private static final int NAME = 0;
    private static final int ERROR = 2;

    private DAO dao;

    public IvaDAO(DAO dao){
        this.dao = dao;
    }

    /**
     * Returns null when the table is empty; otherwise only the first row is read.
     */
    public Iva find(){
        Iva iva = null;
        SQLiteDatabase db = dao.getReadableDatabase();
        String sql = "SELECT * FROM " + Iva.TABLE_NAME;
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            iva = new Iva();
            iva.populate(cursor);
        }
        cursor.close();
        return iva;
    }

    /**
     * synchronized, so two syncs on the same IvaDAO cannot rebuild the table at once. Returns true
     * only after the rows are committed. A query that returns false gives false with no error
     * message.
     */
    public synchronized boolean sync(MyBridge myBridge, Handler handler){
        boolean resultat = false;
        if (handler != null) {
            sendMessage(handler, NAME, Iva.TABLE_NAME);
        }
        try {
            // Each subquery picks the row with the latest TIIV_DATA for one type, and the four
            // one-row results are cross-joined into a single row. If any type has no rows, the
            // join yields none and the table is rebuilt empty, so find then returns null.
            String sql = "SELECT "+
                    "      TIPUS0.TIIV_IVA AS IVA0, "+
                    "      TIPUS1.TIIV_IVA AS IVA1, "+
                    "      TIPUS2.TIIV_IVA AS IVA2, "+
                    "      TIPUS3.TIIV_IVA AS IVA3 "+
                    " FROM "+
                    "      (SELECT TIIV_TIPUSIVA, TIIV_IVA FROM TIPUSIVES WHERE TIIV_TIPUSIVA=0 ORDER BY TIIV_TIPUSIVA, TIIV_DATA DESC LIMIT 1) AS "+
                    " TIPUS0, "+
                    "      (SELECT TIIV_TIPUSIVA, TIIV_IVA FROM TIPUSIVES WHERE TIIV_TIPUSIVA=1 ORDER BY TIIV_TIPUSIVA, TIIV_DATA DESC LIMIT 1) AS "+
                    " TIPUS1, "+
                    "      (SELECT TIIV_TIPUSIVA, TIIV_IVA FROM TIPUSIVES WHERE TIIV_TIPUSIVA=2 ORDER BY TIIV_TIPUSIVA, TIIV_DATA DESC LIMIT 1) AS "+
                    " TIPUS2, "+
                    "      (SELECT TIIV_TIPUSIVA, TIIV_IVA FROM TIPUSIVES WHERE TIIV_TIPUSIVA=3 ORDER BY TIIV_TIPUSIVA, TIIV_DATA DESC LIMIT 1) AS "+
                    " TIPUS3 ";
            if(myBridge.query(sql)) {
                SQLiteDatabase db = dao.getWritableDatabase();
                // The drop and create run inside the transaction. On an exception, endTransaction
                // without setTransactionSuccessful rolls back, so the previous table and its rows
                // remain.
                db.beginTransactionNonExclusive();
                try {
                    db.execSQL(Iva.DROP_TABLE);
                    db.execSQL(Iva.CREATE_TABLE);
                    JSONObject itemRemot = myBridge.next();
                    while (itemRemot != null) {
                        Iva iva = new Iva();
                        iva.populate(itemRemot);
                        // The table declares no key, so CONFLICT_REPLACE has nothing to match and
                        // each remote row is simply inserted.
                        db.insertWithOnConflict(Iva.TABLE_NAME, null, iva.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
                        itemRemot = myBridge.next();
                    }
                    db.setTransactionSuccessful();
                    resultat = true;
                } catch(Exception e) {
                    if (handler != null) {
                        sendMessage(handler, ERROR, e.getMessage());
                    }
                    if (e.getMessage() != null) {
                        Log.e("IvaDAO", e.getMessage());
                    }
                } finally {
                    db.endTransaction();
                }
            }
        } catch (Exception e) {
            if (handler != null) {
                sendMessage(handler, ERROR, e.getMessage());
            }
            if (e.getMessage() != null) {
                Log.e("IvaDAO", e.getMessage());
            }
        }
        return resultat;
    }

    private void sendMessage(Handler handler, int type, Object message){
        Message msg = new Message();
        msg.arg1 = type;
        msg.obj = message;
        handler.sendMessage(msg);
    }

}
