/*
 * Keeps a local SQLite table of users built from the remote OPERARIS1 rows whose OPE1_REPRESENTANT
 * is 'S'. The static helpers give the create statements, the table plus an index on nom, and the
 * drop statement. find and list read the table back. sync replaces its contents in one transaction
 * and posts the table name, progress and errors to a Handler through arg1.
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
 * Data Access Object for Usuario.
 *
 */
public class UsuariDAO {
    private static String table = "Usuaris";

    private DAO dao;
    public UsuariDAO(DAO dao) {
        this.dao = dao;
    }

    /**
     * Returns the table statement and then the index on nom; they must run in that order because
     * the index refers to the table.
     */
    public static ArrayList<String> getCreateTable() {
        ArrayList<String> query = new ArrayList<String>();

        String q = "CREATE TABLE IF NOT EXISTS " + table + " (";
        q+=" codiUsuari    INTEGER      ,";
        q+=" nom           VARCHAR(50)  ,";
        q+=" PRIMARY KEY   (codiUsuari))";
        query.add(q);

        q = "CREATE INDEX UsuarisNom ON "+ table +" (nom)";
        query.add(q);

        return query;
    }

    public static ArrayList<String> getDropTable(){
        ArrayList<String> query = new ArrayList<String>();

        query.add("DROP TABLE IF EXISTS " + table);

        return query;
    }

    public Usuari find(Integer codi){
        SQLiteDatabase db = dao.getReadableDatabase();
        String sql = "SELECT * FROM " + table + " WHERE codiUsuari = ?";
        // codi must be non-null. Columns are looked up by name, and null is returned when no row
        // matches.
        Cursor c = db.rawQuery(sql, new String[]{codi.toString()});
        c.moveToFirst();
        Usuari usuari = null;
        if(!c.isAfterLast()){
            usuari = new Usuari();
            usuari.setCodiUsuari(c.getInt(c.getColumnIndex("codiUsuari")));
            usuari.setNom(c.getString(c.getColumnIndex("nom")));
        }
        c.close();
        return usuari;
    }

    public Cursor list(){
        SQLiteDatabase db = dao.getReadableDatabase();
        // The _id alias is the name Android's CursorAdapter needs, and the name order can use the
        // UsuarisNom index. The caller must close the returned cursor.
        String sql = "SELECT codiUsuari AS _id, nom FROM " + table + " ORDER BY nom";
        return db.rawQuery(sql,null);
    }

    // Message types: 0 = name, 1 = progress, 2 = error
    public boolean sync(MyBridge bridge,Handler callback) {
        int read = 0;
        boolean succes = false;
        sendMessage(callback,0, R.string.usuaris);
        try {
            String sql = "";
            sql="SELECT      COUNT(OPE1_OPERARI) AS count";
            sql+=" FROM OPERARIS1 ";
            sql+=" WHERE OPE1_REPRESENTANT = 'S'";

            // A failed connect returns false right away, after only the name message has been
            // sent.
            if(!bridge.connect()) return false;
            // Stays 0 when the count query fails or is empty, which suppresses progress messages
            // and any division by zero.
            int count = 0;
            if(bridge.query(sql)){
                try {
                    JSONObject fila = bridge.next();
                    if (fila != null) {
                        count = MyBridge.getInt(fila, "count");
                    }
                } catch (Exception e) {
                    sendMessage(callback,2, e.getMessage());
                    if (e.getMessage() != null) Log.e("UsuariDAO", e.getMessage());
                    return false;
                }
            }

            // Fase de sincronització de la taula d'usuaris
            sql="";
            sql+="SELECT      OPE1_OPERARI    AS codiUsuari, ";
            sql+="     OPE1_NOMCOGNOMS AS nom";
            sql+=" FROM OPERARIS1 ";
            sql+=" WHERE OPE1_REPRESENTANT = 'S'";

            if (bridge.query(sql)){
                SQLiteDatabase db = dao.getWritableDatabase();
                try{
                    db.beginTransaction();
                    // Deleting inside the transaction lets a failure roll back to the previous
                    // users.
                    db.delete(table,null,null);
                    JSONObject fila = bridge.next();
                    while ((fila != null) && !Thread.currentThread().isInterrupted()) {
                        ContentValues values = new ContentValues();
                        // The code is stored as an integer to match the INTEGER primary key. A
                        // duplicate code makes insertOrThrow throw, and the whole sync rolls back.
                        values.put("codiUsuari", MyBridge.getInt(fila, "codiUsuari"));
                        values.put("nom", MyBridge.getString(fila, "nom"));
                        db.insertOrThrow(table, null, values);
                        fila = bridge.next();
                        read++;
                        // Integer percentage: 7 of 28 rows gives 100*7/28 = 25.
                        if (count > 0) sendMessage(callback,1, (100*read/count));
                    }
                    // Returning here skips the commit, so endTransaction in the finally block
                    // discards the delete and all inserts.
                    if (Thread.currentThread().isInterrupted()) return false;
                    db.setTransactionSuccessful();
                    succes = true;
                } catch (Exception e){
                    sendMessage(callback,2, e.getMessage());
                    if (e.getMessage() != null) Log.e("UsuariDAO", e.getMessage());
                } finally {
                    db.endTransaction();
                    // The database is closed after every sync that reached the write phase.
                    db.close();
                }
            } else return false;
        } catch (Exception e){
            sendMessage(callback,2, e.getMessage());
            if (e.getMessage() != null) Log.e("UsuariDAO", e.getMessage());
            return succes;
        }
        return succes;
    }

    /**
     * Puts the type in arg1 and the payload in obj. sync calls this with no null check, so
     * callback must be non-null.
     */
    private void sendMessage(Handler h,int type, Object param){
        Message m = new Message();
        m.arg1 = type;
        m.obj = param;
        h.sendMessage(m);
    }


}
