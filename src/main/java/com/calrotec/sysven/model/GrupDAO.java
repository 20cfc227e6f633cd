/*
 * Keeps a local SQLite copy of the Grups table. getCreateTable and getDropTable return the DDL
 * statements, list reads the rows back for display, and sync replaces them all from the remote
 * GRUPS table read through MyBridge. sync first asks the remote side for a row count to size the
 * progress bar. It then deletes and reinserts every local row inside one transaction, so a failure
 * or interrupt leaves the previous rows in place. Progress and errors reach the caller's Handler
 * as Messages whose arg1 is 0 for a title string resource, 1 for a percentage and 2 for an error
 * text.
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

public class GrupDAO {
	/**
	 * Shared by the DDL, list and sync so all three address the same local table.
	 */
	private static String table = "Grups";
	private DAO dao;
	
	public GrupDAO(DAO dao) {
		this.dao = dao;
	}

	/**
	 * Returns a list so callers can run several statements in order; here there is only one, and
	 * IF NOT EXISTS makes it harmless on a database that already has the table.
	 */
	public static ArrayList<String> getCreateTable() {
		ArrayList<String> sql = new ArrayList<String>();

		sql.add("CREATE TABLE IF NOT EXISTS "    +     table + " ("
		      + " codiGrup        VARCHAR(5)  ,"
		      + " descripcio      VARCHAR(50) ,"
		      + " codiFamilia     VARCHAR(5)  ,"
		      + " PRIMARY KEY    (codiGrup))"                                                                       );

		return sql;
	}

	public static ArrayList<String> getDropTable() {
		ArrayList<String> sql = new ArrayList<String>();

		sql.add("DROP TABLE IF EXISTS " + table);
		return sql;
	}
	
	public Cursor list() {
		SQLiteDatabase db = dao.getReadableDatabase();

		// Android's CursorAdapter classes need a column named _id, so the group code is exposed
		// under that alias.
		String sql = "SELECT codiGrup AS _id, descripcio";
		sql       +=" FROM "     + table;
		sql       +=" ORDER BY " + "descripcio";
		return db.rawQuery(sql, null);
	}
	
	/**
	 * Returns true only when the local table was rewritten and committed; a failed remote query,
	 * an exception (also reported as type 2) or an interrupt all give false.
	 */
	public boolean sync(MyBridge bridge, Handler handler) {
		sendMessage(handler, 0, R.string.grups);
		boolean Result = false;
		int max=0;
        
        try {
	        String q;
        	
	        // Estableix la connexio i actualitzem la barra de progres
			q =  "SELECT      COUNT(GRUP_GRUP) AS count";
            q += " FROM GRUPS ";
            bridge.connect();
            if (bridge.query(q)) {
	        	JSONObject jo;
	        	if ((jo = bridge.next()) != null) {
	        		// The count only sizes the progress bar: if it is 0 or the count query fails,
	        		// the copy still runs, just without percentage messages.
	        		max = MyBridge.getInt(jo, "count");
	        	}
            }

            // En recordset MyBridge amb les dades per inserir
        	q =  "SELECT      GRUP_GRUP       AS codiGrup   ,";
	        q += "     GRUP_DESCRIPCIO AS descripcio ,";
	        q += "     GRUP_FAMILIA    AS codiFamilia ";
	        q += " FROM GRUPS ";
	        
	        if (bridge.query(q)) {
        		SQLiteDatabase db = dao.getWritableDatabase();
        		
        		try
        		{
        			db.beginTransaction();
        			// Clearing before inserting is safe because it sits inside the transaction, so
        			// the old rows come back if anything fails before commit.
        			db.delete(table, null, null);
		        	int i = 0;
		        	JSONObject jo;
		        	if ((jo = bridge.next()) != null) {
		        		do {
		        			// An interrupt stops reading and rolls back the whole copy.
		        			if (Thread.currentThread().isInterrupted()) {
		        				return false;
		        			}
				        	
				        	ContentValues cv = new ContentValues();
				        	cv.put("codiGrup"                  , MyBridge.getString (jo, "codiGrup"   )          );
				        	cv.put("descripcio"                , MyBridge.getString (jo, "descripcio" )          );
				        	cv.put("codiFamilia"               , MyBridge.getString (jo, "codiFamilia")          ); 
				            // A duplicate codiGrup makes insertOrThrow throw, which lands in the
				            // catch below and rolls back the whole copy.
				            db.insertOrThrow(table, null, cv);
		        			
        					jo = bridge.next();
				    		// Integer percentage, incremented before multiplying: with max 3, rows
				    		// 1, 2 and 3 report 33, 66 and 100.
				    		if (max > 0) sendMessage(handler, 1, ++i*100/max);	        			
		        		} while (jo != null);
		        	}
		        	
		        	db.setTransactionSuccessful();
		        	Result = true;
        		} catch (Exception e) {
        			sendMessage(handler, 2, e.getMessage());
                    if (e.getMessage() != null) Log.e("GrupDAO", e.getMessage());
        		} finally {
        			// endTransaction commits only if setTransactionSuccessful ran, so exceptions
        			// and interrupts roll back here.
        			db.endTransaction();
        			db.close();
        		}
	        }
        } catch (Exception e) {
			// This outer catch covers connect and the remote queries, which run before the local
			// database is opened.
			sendMessage(handler, 2, e.getMessage());
            if (e.getMessage() != null) Log.e("GrupDAO", e.getMessage());
        }
        return Result;
	}

	private void sendMessage(Handler handler, int type, Object value) {
		Message msg = new Message();
        msg.arg1 = type;
        msg.obj = value;
        handler.sendMessage(msg);
	}
}
