/*
 * Keeps the local Mesures table: its create and drop statements, a lookup by code, a cursor sorted
 * by description, and sync, which replaces every local row with the rows read from the remote
 * MESURES table through MyBridge. sync first asks the remote side for a row count so that progress
 * can be reported as a percentage. It then deletes and reloads the local table inside one
 * transaction, which commits only if the loop ends without an interrupt or an exception. The
 * heading, progress and errors go to the caller's Handler as messages whose arg1 is 0, 1 or 2.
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

public class MesuraDAO {

	// Nom de la taula
	private static String table = "Mesures";

	// Connexio DAO
	private DAO dao;

	// Constructor
	public MesuraDAO(DAO dao) {
		this.dao = dao;
	}

	public static ArrayList<String> getCreateTable() {
		ArrayList<String> query = new ArrayList<String>();
		String queryCreate = "CREATE TABLE IF NOT EXISTS " + table + " (";
		queryCreate += " codiMesura       INTEGER    ,";
		queryCreate += " descripcio       VARCHAR(50),";
		queryCreate += " ambPeces         VARCHAR(1) ,";
		queryCreate += " ambPecesComandes VARCHAR(1) ,";
		queryCreate += " PRIMARY KEY     (codiMesura))";
		query.add(queryCreate);
		return query;
	}

	public static ArrayList<String> getDropTable() {
		ArrayList<String> query = new ArrayList<String>();
		query.add("DROP TABLE IF EXISTS " + table);
		return query;
	}

	/**
	 * Returns null when no row has that code.
	 */
	public Mesura find(Integer codi) {
		SQLiteDatabase db = dao.getReadableDatabase();
		Mesura mesura = null;
		Cursor cursor = db.rawQuery("SELECT * FROM " + table + " WHERE codiMesura = ?", new String[] { String.valueOf(codi) });
		if (cursor.moveToFirst()) {
			mesura = new Mesura();
			mesura.setCodiMesura(cursor.getInt(cursor.getColumnIndex("codiMesura")));
			mesura.setDescripcio(cursor.getString(cursor.getColumnIndex("descripcio")));
			mesura.setAmbPeces(cursor.getString(cursor.getColumnIndex("ambPeces")));
			mesura.setAmbPecesComandes(cursor.getString(cursor.getColumnIndex("ambPecesComandes")));
		}
		cursor.close();
		return mesura;
	}

	/**
	 * codiMesura is aliased to _id so that cursor adapters can use the result. The caller must
	 * close the cursor.
	 */
	public Cursor list() {
		SQLiteDatabase db = dao.getReadableDatabase();
		return db.rawQuery("SELECT codiMesura AS _id, descripcio FROM " + table + " ORDER BY descripcio", null);
	}

	/**
	 * Returns true only when the full copy has been committed. Every failure path returns false
	 * after posting an error message, and the local table then keeps its earlier rows.
	 */
	public boolean sync(MyBridge bridge, Handler handler) {
		sendMessage(handler, 0, R.string.mesures);
		try {
			// Compta registres
			String query = "SELECT      COUNT(MESU_MESURA) AS count";
			query += " FROM MESURES ";
			// max stays 0 if the count query fails or returns no row. Progress messages are then
			// skipped, which also avoids dividing by zero.
			int max = 0;
			bridge.connect();
			if (bridge.query(query)) {
				try {
					JSONObject row = bridge.next();
					if (row != null) {
						max = MyBridge.getInt(row, "count");
					}
				} catch (Exception e) {
					sendMessage(handler, 2, e.getMessage());
					if (e.getMessage() != null) Log.e("MesuraDAO", e.getMessage());
					// This return happens before the local table is opened, so nothing local has
					// changed yet.
					return false;
				}
			}
			query = "SELECT      MESU_MESURA     AS codiMesura, ";
			query += "     MESU_DESCRIPCIO AS descripcio, ";
			query += "     MESU_AMBPECES AS ambPeces    , ";
			query += "     MESU_AMBPECESCOMANDES AS ambPecesComandes   ";
			query += " FROM MESURES ";
			// If the main query fails, execution falls through to return false and the local table
			// is left untouched.
			if (bridge.query(query)) {
				SQLiteDatabase db = dao.getWritableDatabase();
				try {
					db.beginTransaction();
					// The delete runs inside the transaction, so it is undone when the copy below
					// rolls back.
					db.delete(table, null, null);
					ContentValues contentValues;
					JSONObject row = bridge.next();
					int count = 0;
					// An interrupt ends the loop early, and the return below rolls back the copy.
					while ((row != null) && (!Thread.currentThread().isInterrupted())) {
						contentValues = new ContentValues();
						contentValues.put("codiMesura", MyBridge.getInt(row, "codiMesura"));
						contentValues.put("descripcio", MyBridge.getString(row, "descripcio"));
						contentValues.put("ambPeces", MyBridge.getString(row, "ambPeces"));
						contentValues.put("ambPecesComandes", MyBridge.getString(row, "ambPecesComandes"));
						db.insertOrThrow(table, null, contentValues);
						row = bridge.next();
						count++;
						// Integer percentage: with max 40, the 10th row posts 10 * 100 / 40 = 25.
						if (max > 0) sendMessage(handler, 1, count * 100 / max);
					}
					// Returning here skips setTransactionSuccessful, so the endTransaction in
					// finally rolls back both the inserts and the delete.
					if (Thread.currentThread().isInterrupted()) return false;
					db.setTransactionSuccessful();
					return true;
				} catch (Exception e) {
					sendMessage(handler, 2, e.getMessage());
					if (e.getMessage() != null) Log.e("MesuraDAO", e.getMessage());
				} finally {
					// finally also runs after return true, and because the transaction was marked
					// successful, this call is the one that commits it.
					db.endTransaction();
					db.close();
				}
			}
		} catch (Exception e) {
			sendMessage(handler, 2, e.getMessage());
			if (e.getMessage() != null) Log.e("MesuraDAO", e.getMessage());
		}
		return false;
	}

	// code: 0 capcalera, 1 progres (percentatge), 2 error
	private void sendMessage(Handler handler, int code, Object obj) {
		Message message = new Message();
		message.arg1 = code;
		message.obj = obj;
		handler.sendMessage(message);
	}
}
