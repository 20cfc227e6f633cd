/*
 * Keeps the local Observacions table, with its create and drop statements, a cursor sorted by
 * description, and sync, which reloads the table from the remote PDAOBSERVACIONS table through
 * MyBridge. sync follows the same count, delete and insert sequence inside one transaction and
 * reports progress to a Handler the same way. After copying every remote row, it also adds one row
 * with a null code and an empty description before committing.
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

public class ObservacioDAO {

	// Nom de la taula
	private static String table = "Observacions";

	// Connexio DAO
	private DAO dao;

	// Constructor
	public ObservacioDAO(DAO dao) {
		this.dao = dao;
	}

	public static ArrayList<String> getCreateTable() {
		ArrayList<String> query = new ArrayList<String>();
		String queryCreate = "CREATE TABLE IF NOT EXISTS " + table + " (";
		queryCreate += " codiObservacio  INTEGER     ,";
		queryCreate += " descripcio      VARCHAR(50) ,";
		queryCreate += " PRIMARY KEY     (codiObservacio))";
		query.add(queryCreate);
		return query;
	}

	public static ArrayList<String> getDropTable() {
		ArrayList<String> query = new ArrayList<String>();
		query.add("DROP TABLE IF EXISTS " + table);
		return query;
	}

	/**
	 * codiObservacio is aliased to _id for cursor adapters, and the caller must close the cursor.
	 * The empty-description row that sync adds sorts ahead of any non-empty description.
	 */
	public Cursor list() {
		SQLiteDatabase db = dao.getReadableDatabase();
		return db.rawQuery("SELECT codiObservacio AS _id, descripcio FROM " + table + " ORDER BY descripcio", null);
	}

	/**
	 * Returns true only after the copy and the blank row have been committed. On any failure it
	 * posts an error, returns false, and leaves the previous rows in place.
	 */
	public boolean sync(MyBridge bridge, Handler handler) {
		sendMessage(handler, 0, R.string.observacions);
		try {
			// Compta registres
			String query = "SELECT      COUNT(PDOB_OBSERVACIO) AS count";
			query += " FROM PDAOBSERVACIONS ";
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
					if (e.getMessage() != null) Log.e("ObservacioDAO", e.getMessage());
					return false;
				}
			}
			query = "SELECT      PDOB_OBSERVACIO AS codiObservacio, ";
			query += "     PDOB_DESCRIPCIO AS descripcio   ";
			query += " FROM PDAOBSERVACIONS ";
			if (bridge.query(query)) {
				SQLiteDatabase db = dao.getWritableDatabase();
				try {
					// A single ContentValues is reused for every row. This carries nothing over
					// between rows because both keys are put again before each insert.
					ContentValues contentValues = new ContentValues();
					db.beginTransaction();
					// Runs inside the transaction, so the old rows come back if the copy fails.
					db.delete(table, null, null);
					JSONObject row = bridge.next();
					int count = 0;
					while ((row != null) && (!Thread.currentThread().isInterrupted())) {
						contentValues.put("codiObservacio", MyBridge.getInt(row, "codiObservacio"));
						contentValues.put("descripcio", MyBridge.getString(row, "descripcio"));
						db.insertOrThrow(table, null, contentValues);
						row = bridge.next();
						count++;
						if (max > 0) sendMessage(handler, 1, count * 100 / max);
					}
					// An interrupt returns before the blank row is added and before the
					// transaction is marked successful, so finally rolls back the whole reload.
					if (Thread.currentThread().isInterrupted()) return false;
					// Fila en blanc, sense codi
					contentValues.put("codiObservacio", (String) null);
					contentValues.put("descripcio", "");
					db.insertOrThrow(table, null, contentValues);
					db.setTransactionSuccessful();
					return true;
				} catch (Exception e) {
					sendMessage(handler, 2, e.getMessage());
					if (e.getMessage() != null) Log.e("ObservacioDAO", e.getMessage());
				} finally {
					// Commits when the transaction was marked successful and rolls back otherwise;
					// the database is then closed on every path.
					db.endTransaction();
					db.close();
				}
			}
		} catch (Exception e) {
			sendMessage(handler, 2, e.getMessage());
			if (e.getMessage() != null) Log.e("ObservacioDAO", e.getMessage());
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
