/*
 * Keeps a local SQLite table of orders and sends pending ones to a remote server. Orders are
 * created with the next free code, edited by code, listed by history flag, and deleted together
 * with their rows in LiniesComanda. sync copies every order whose history flag is not 'S', with
 * its lines, through the bridge. It reports progress and errors to a Handler, and only after a
 * full transfer does it archive all orders and prune the old ones. Most write methods close the
 * database they opened, so each call stands alone.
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

import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ComandaDAO {
	/**
	 * Table name used to build the SQL here; some statements below write "Comandes" directly
	 * instead, so a rename must change both.
	 */
	private static String table = "Comandes";
	private DAO dao;

	/**
	 * All database access goes through this helper; it provides the readable and writable
	 * connections.
	 */
	public ComandaDAO(DAO dao) {
		this.dao = dao;
	}

    /**
     * Returns a list of statements for the caller to run. The data column holds an 8-character
     * yyyyMMdd string and historic holds 'S' or 'N', as written by novaComanda and
     * esborrarComandes.
     */
    public static ArrayList<String> getCreateTable() {
        ArrayList<String> sql = new ArrayList<String>();

        String str = "CREATE TABLE IF NOT EXISTS " + table + " (";
        str += " codiComanda     INTEGER     ,";
        str += " data\t\t\t VARCHAR(8)  ,";
        str += " codiClient      INTEGER     ,";
        str += " canal           VARCHAR(1)  ,";
        str += " dpi             REAL        ,";
        str += " importComanda   REAL        ,";
        str += " formaPagament   INTEGER     ,";
        str += " historic        VARCHAR(1)  ,";
        str += " observacions    VARCHAR(100),";
        str += " linies          INTEGER     ,";
        str += " PRIMARY KEY    (codiComanda))";
        sql.add(str);

        return sql;
    }

    public static ArrayList<String> getDropTable() {
        ArrayList<String> sql = new ArrayList<String>();

        String str = "DROP TABLE IF EXISTS " + table;
        sql.add(str);

        return sql;
    }

    /**
     * Removes the order and then its lines from LiniesComanda, both keyed by the same code; a code
     * with no rows changes nothing.
     */
    public void delete(Integer codiComand) {
        SQLiteDatabase db = dao.getReadableDatabase();

        db.execSQL("DELETE FROM " + table + " WHERE codiComanda = ?", new String[]{codiComand.toString()});
        db.execSQL("DELETE FROM LiniesComanda WHERE codiComanda = ?", new String[]{codiComand.toString()});
    }

    /**
     * Returns null when no row matches. Otherwise the single row, found by primary key, is copied
     * into a new Comanda; the REAL amounts pass through double before becoming BigDecimal.
     */
    public Comanda find(Integer codiComand) {
        Comanda comanda = null;
        SQLiteDatabase db = dao.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + table + " WHERE codiComanda = ?", new String[]{codiComand.toString()});

        if ( cursor.getCount()>0) {
            comanda = new Comanda();

            cursor.moveToFirst();
            comanda.setCodiComanda(cursor.getInt(cursor.getColumnIndex("codiComanda")));
            comanda.setData(cursor.getString(cursor.getColumnIndex("data")));
            comanda.setCodiClient(cursor.getInt(cursor.getColumnIndex("codiClient")));
            comanda.setCanal(cursor.getString(cursor.getColumnIndex("canal")));
            comanda.setDpi(new BigDecimal(cursor.getDouble(cursor.getColumnIndex("dpi"))));
            comanda.setImportComanda(new BigDecimal(cursor.getDouble(cursor.getColumnIndex("importComanda"))));
            comanda.setFormaPagament(cursor.getInt(cursor.getColumnIndex("formaPagament")));
            comanda.setHistoric(cursor.getString(cursor.getColumnIndex("historic")));
            comanda.setObservacions(cursor.getString(cursor.getColumnIndex("observacions")));
            comanda.setLinies(cursor.getInt(cursor.getColumnIndex("linies")));
        }
        return comanda;
    }

    /**
     * The result is aliased to _id because Android cursor adapters need that column. The name is
     * nom alone, or nom, a newline and raoSocial when raoSocial is non-empty. The LEFT JOIN keeps
     * orders whose client row is missing, with a null name. true selects archived orders ('S') and
     * false selects pending ones ('N').
     */
    public Cursor list(boolean historic){
        SQLiteDatabase db = dao.getReadableDatabase();

        String strSql = "SELECT codiComanda AS _id, CASE WHEN LENGTH(Clients.raoSocial) > 0 THEN Clients.nom || '\n' || Clients.raoSocial ELSE Clients.nom END AS nomClient, Comandes.data, Comandes.linies, Comandes.importComanda FROM " + table;
        strSql += " LEFT JOIN Clients ON Comandes.codiClient=Clients.codiClient";
        strSql += " WHERE historic=? ORDER BY codiComanda";

        if (historic == true){
            return db.rawQuery(strSql, new String[]{"S"});
        }else{
            return db.rawQuery(strSql, new String[]{"N"});
        }
    }

    /**
     * MAX returns the highest existing code, so the new code is that plus one; for example, a
     * highest code of 41 gives 42.
     */
    public Integer nouNumeroComanda() {
        Integer numeroComanda = new Integer(0);
        SQLiteDatabase db = dao.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT MAX(codiComanda) FROM " + table, null);

        if ( cursor.moveToFirst() ) {
            numeroComanda = cursor.getInt(0);
            numeroComanda = new Integer(numeroComanda + 1);
        } else {
            numeroComanda = 1;
        }
        return numeroComanda;
    }

    /**
     * Inserts an empty pending order for the client, dated today as yyyyMMdd, with channel "1",
     * zero amounts and no lines, and returns its new code.
     */
    public Integer novaComanda(Integer codiClient){
        Integer numeroComanda = new Integer(0);

        SQLiteDatabase db = dao.getWritableDatabase();
        db.beginTransaction();

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

        ContentValues values = new ContentValues();

        // The next code is read after the transaction starts, so the read and the insert run in
        // the same transaction.
        numeroComanda = nouNumeroComanda();

        values.put("codiComanda", numeroComanda);
        values.put("data", format.format(new Date()));
        values.put("codiClient", codiClient);
        values.put("canal", "1");
        values.put("dpi", new Double(0));
        values.put("importComanda", new Double(0));
        values.put("formaPagament", new Integer(0));
        values.put("historic", "N");
        values.put("observacions", "");
        values.put("linies", new Integer(0));

        // insertOrThrow throws instead of returning -1, so a clash on the primary key reaches the
        // caller as an exception.
        db.insertOrThrow("Comandes", null, values);

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        return numeroComanda;
    }

    /**
     * Sets the channel of one order; if no order has that code, the update touches no row.
     */
    public void canviarCanal(Integer codiComanda, String tipus){
        SQLiteDatabase db = dao.getWritableDatabase();
        db.beginTransaction();

        ContentValues values = new ContentValues();
        values.put("canal", tipus);
        db.update("Comandes", values, "codiComanda=?", new String[]{codiComanda.toString()});

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Replaces the free-text notes of one order; the column is declared as VARCHAR(100).
     */
    public void gravarObservacions(Integer codiComanda, String observacions){
        SQLiteDatabase db = dao.getWritableDatabase();
        db.beginTransaction();

        ContentValues values = new ContentValues();
        values.put("observacions", observacions);
        db.update("Comandes", values, "codiComanda=?", new String[]{codiComanda.toString()});

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Runs only after a full sync. First every order is flagged as archived, then orders dated
     * before today minus the configured number of history days are deleted with their lines.
     */
    private void esborrarComandes(){
        SQLiteDatabase db = dao.getWritableDatabase();
        db.beginTransaction();

        ContentValues values = new ContentValues();
        values.put("historic", "S");
        // Null where arguments mean the update affects every row, not just those sent in this
        // sync.
        db.update("Comandes",values,null,null);

        db.setTransactionSuccessful();
        db.endTransaction();

        Calendar dataSortida = Calendar.getInstance();
        dataSortida.add(Calendar.DATE, Parametres.getInstance().getDiesHistoricComandes()*-1);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

        // The yyyyMMdd strings sort in date order, so a string comparison gives a date comparison.
        // With 30 history days, every archived order dated more than 30 days before today is
        // selected.
        Cursor cComandes = db.rawQuery("SELECT * FROM Comandes WHERE historic='S' AND data<'" +format.format(dataSortida.getTime())+"'",null);
        if(cComandes.moveToFirst()){
            while(!cComandes.isAfterLast()){
                Integer numeroComanda = cComandes.getInt(cComandes.getColumnIndex("codiComanda"));
                // delete also removes the order's LiniesComanda rows, so no orphan lines remain.
                delete(numeroComanda);
                cComandes.moveToNext();
            }
        }

        db.close();
    }

    /**
     * Returns true only if the bridge connected and every pending order and line was sent. Handler
     * messages carry arg1 1 with a percent in obj, or arg1 2 with a string resource id or
     * exception message.
     */
    public boolean sync(MyBridge bridge, Handler handler){
        boolean transferEnCurs = true;
        DecimalFormat          format  = new DecimalFormat("######.##");
        try{
            SQLiteDatabase db = dao.getWritableDatabase();

            // Comptar comandes i linies per calcular el progres
            Integer total = 0;
            // The progress base counts all orders plus all lines. For example, 4 orders and 16
            // lines give 20, so the fifth item sent reports 25 percent.
            Cursor cC = db.rawQuery("SELECT      COUNT(*) AS count"+
                    " FROM Comandes ",null);
            if(cC.moveToFirst()){
                total = cC.getInt(0);
            }
            cC.close();
            cC = db.rawQuery("SELECT      COUNT(*) AS count"+
                     " FROM LiniesComanda ",null);
            if(cC.moveToFirst()){
                total += cC.getInt(0);
            }
            cC.close();

            int transferits = 0;
            // If the connection fails, nothing is sent, the result is false and no archiving
            // happens.
            if(bridge.connect()){
                // Enviar comandes
                String strSQL;
                cC = db.rawQuery("SELECT  * "+
                                " FROM Comandes WHERE Historic<>'S' ORDER BY codiComanda",
                                null);
                if( cC.moveToFirst()) {
                    while (!cC.isAfterLast()) {
                        // A thread interrupt is checked before each order, so a stopped sync
                        // leaves the remaining orders pending.
                        if ( Thread.currentThread().isInterrupted() ) {
                            transferEnCurs = false;
                            cC.close();
                            cC = null;

                            break;
                        }

                        strSQL  = "INSERT INTO PETICIONSCOMANDES  (PETC_REPRESENTANT, PETC_COMANDAORIGEN, PETC_DATA, PETC_CLIENT, ";
                        strSQL += " PETC_CANALORIGEN, PETC_DTEPP, ";
                        strSQL += " PETC_IMPORTBRUT, PETC_FORMAPAGAMENT, PETC_OBSERVACIONS) VALUES (";
                        // The representative column gets the configured id from Parametres; the
                        // local order code goes in as the origin order, so the server can match it
                        // back.
                        strSQL += Parametres.getInstance().getId() + ",";
                        strSQL += String.valueOf(cC.getInt(cC.getColumnIndex("codiComanda"))) + ",";
                        strSQL += "'" + MyBridge.esc(cC.getString(cC.getColumnIndex("data"))) + "',";
                        strSQL += String.valueOf(cC.getInt(cC.getColumnIndex("codiClient"))) + ",";
                        strSQL += "'" + MyBridge.esc(cC.getString(cC.getColumnIndex("canal"))) + "',";
                        strSQL += String.valueOf(cC.getDouble(cC.getColumnIndex("dpi"))) + ",";
                        strSQL += String.valueOf(cC.getDouble(cC.getColumnIndex("importComanda"))) + ",";
                        // Payment method is always sent as 0; the stored formaPagament is not
                        // used.
                        strSQL += "0,";

                        strSQL += "'" + MyBridge.esc(cC.getString(cC.getColumnIndex("observacions"))) + "'";

                        strSQL += ")";

                        try {
                            if(bridge.update(strSQL) == false){
                                sendMessage(handler,2,R.string.error_transferint_comandes);
                                Log.e("ComandaDAO", "Error transferint comandes");
                                transferEnCurs = false;
                                break;
                            }
                            transferits++;
                            // The loop is reached only when at least one order row exists, so
                            // total is at least 1 here. Integer division truncates the percent.
                            sendMessage(handler, 1, transferits*100/total);

                        }catch (Exception erbr){
                            sendMessage(handler,2,erbr.getMessage());
                            if (erbr.getMessage() != null) Log.e("ComandaDAO", erbr.getMessage());
                            transferEnCurs = false;
                            break;
                        }

                        // Obtenir id
                        Integer lastInsertId = 0;
                        // The server id of the header just inserted is needed as DPEC_PETICIO, so
                        // it is read right after that insert and before any detail row is sent. If
                        // no row comes back, the id stays 0.
                        if ( bridge.query("SELECT LAST_INSERT_ID() AS lastInsertId")) {
                            JSONObject row = bridge.next();

                            if (row != null) {
                                lastInsertId = MyBridge.getInt(row, "lastInsertId");
                            }

                            strSQL = "SELECT  *, Mesures.descripcio AS descMesura, Observacions.descripcio AS descObser";
                            strSQL += " FROM LiniesComanda";
                            strSQL += " LEFT JOIN Mesures ON LiniesComanda.mesura = Mesures.codiMesura";
                            strSQL += " LEFT JOIN Observacions ON LiniesComanda.obserCodif = Observacions.codiObservacio";
                            strSQL += " WHERE Historic<>'S' AND LiniesComanda.codiComanda=?";
                            strSQL += " ORDER BY LiniesComanda.linia";

                            // Lines are read for the current header only, in line order, with the
                            // measure and coded-observation descriptions joined in.
                            Cursor cLC = db.rawQuery(strSQL, new String[]{String.valueOf(cC.getInt(cC.getColumnIndex("codiComanda")))});

                            if (cLC.moveToFirst()) {
                                while (!cLC.isAfterLast()) {
                                    double caixes = cLC.getDouble(cLC.getColumnIndex("unitats"));
                                    double peces = 0;
                                    double quantitat = 0;

                                    // Segons la mesura, les unitats van a peces (2), caixes (3) o quantitat (la resta)
                                    switch (cLC.getInt(cLC.getColumnIndex("mesura"))) {
                                        // Example: a line with measure 2 and 5 units is sent as 0
                                        // boxes, 5 pieces and quantity 0; measure 3 keeps the 5 as
                                        // boxes.
                                        case 2:
                                            peces = caixes;
                                            caixes = 0;
                                            break;
                                        case 3:
                                            break;
                                        default:
                                            quantitat = caixes;
                                            caixes = 0;
                                            break;
                                    }

                                    strSQL = "INSERT INTO DETALLPETICIONSCOMANDES (DPEC_PETICIO, DPEC_DETALLORIGEN, " +
                                            "DPEC_ARTICLE, DPEC_CAIXES, DPEC_PECES, DPEC_QUANTITAT, " +
                                            "DPEC_PREUVENDA, DPEC_DTEC, DPEC_TIPUSDTE1, DPEC_OBSERVACIONS) VALUES (";
                                    strSQL += lastInsertId.toString() + ",";
                                    strSQL += String.valueOf(cLC.getInt(cLC.getColumnIndex("linia"))) + ",";
                                    strSQL += "'" + MyBridge.esc(cLC.getString(cLC.getColumnIndex("codiArticle"))) + "',";
                                    strSQL += String.valueOf( caixes ) + ",";
                                    strSQL += String.valueOf( peces ) + ",";
                                    strSQL += String.valueOf( quantitat ) + ",";
                                    strSQL += String.valueOf( cLC.getDouble(cLC.getColumnIndex("preu") ) ) + ",";
                                    strSQL += String.valueOf(cLC.getDouble(cLC.getColumnIndex("dte"))) + ",";
                                    strSQL += String.valueOf(cLC.getInt(cLC.getColumnIndex("tipusDte"))) + ",'";

                                    // A non-empty coded-observation description comes first,
                                    // followed by a space and then the line's own notes, in the
                                    // same quoted field.
                                    if (!cLC.isNull(cLC.getColumnIndex("descObser")) && cLC.getString(cLC.getColumnIndex("descObser")).length() != 0) {
                                        strSQL += MyBridge.esc(cLC.getString(cLC.getColumnIndex("descObser"))) + " ";
                                    }

                                    strSQL += MyBridge.esc(cLC.getString(cLC.getColumnIndex("observacions"))) + "')";
                                    try {
                                        if( bridge.update(strSQL) == false ){
                                            sendMessage(handler, 2, R.string.error_transferint_comandes);
                                            Log.e("ComandaDAO", "Error transferint comandes");
                                            transferEnCurs = false;
                                            // This break leaves only the line loop; the
                                            // transferEnCurs check after the cursor is closed then
                                            // stops the order loop.
                                            break;
                                        }
                                        transferits++;
                                        sendMessage(handler, 1, transferits*100/total);
                                    } catch (Exception erbr) {
                                        sendMessage(handler,2,erbr.getMessage());
                                        if (erbr.getMessage() != null) Log.e("ComandaDAO", erbr.getMessage());
                                        transferEnCurs = false;
                                        break;
                                    }

                                    cLC.moveToNext();
                                }
                            }
                            cLC.close();
                            if (!transferEnCurs)
                                break;
                        }else{
                            // If the id query fails, the order cursor is closed and nulled here,
                            // so the cleanup after the loop skips it.
                            transferEnCurs=false;
                            cC.close();
                            cC=null;
                            break;
                        }
                        cC.moveToNext();
                    }
                }
                // Closes the cursor when the loop ended by running out of rows, or after a line
                // error.
                if(cC!=null){
                    cC.close();
                    cC=null;
                }
            }else{
                transferEnCurs=false;
            }

            // The database is closed on every path that reaches here without an exception,
            // including a failed connection.
            db.close();
        }catch (SQLException er){
            sendMessage(handler,2,er.getMessage());
            if (er.getMessage() != null) Log.e("ComandaDAO", er.getMessage());
            transferEnCurs = false;
        }catch (JSONException er){
            sendMessage(handler,2,er.getMessage());
            if (er.getMessage() != null) Log.e("ComandaDAO", er.getMessage());
            transferEnCurs = false;

        }catch (InterruptedException erClientFlush){
            sendMessage(handler,2,erClientFlush.getMessage());
            if (erClientFlush.getMessage() != null) Log.e("ComandaDAO", erClientFlush.getMessage());
            transferEnCurs = false;
        }
        // Archiving runs only after a complete transfer, so orders still marked 'N' after a failed
        // sync are sent again next time.
        if(transferEnCurs){
            this.esborrarComandes();
         }
        return transferEnCurs;
    }

    /**
     * Builds a plain Message: arg1 holds the kind (1 progress, 2 error) and obj holds the payload
     * the UI handler reads.
     */
    private void sendMessage(Handler handler, int type, Object obj){
        Message msg = new Message();
        msg.arg1 = type;
        msg.obj = obj;
        handler.sendMessage(msg);
    }
}
