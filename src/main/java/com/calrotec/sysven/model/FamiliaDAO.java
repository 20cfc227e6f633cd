/*
 * Copies the remote FAMILIES table into the local SQLite table Families and serves it as a cursor
 * sorted by description. sync counts the remote rows for progress, runs the data query, and then
 * deletes and reinserts every local row in one transaction. It reports to a Handler through arg1
 * codes 0, 1 and 2. If the thread is interrupted or any insert fails, the transaction rolls back
 * and the previous rows stay.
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

public class FamiliaDAO {
	// definicio de la taula
	private static String table = "Families";
	private DAO dao;

	public FamiliaDAO(DAO dao) {
		this.dao = dao;
	}

	public static ArrayList<String> getCreateTable() {
		ArrayList<String> sentences = new ArrayList<String>();
		// codiFamilia is the primary key, so a repeated code from the server makes insertOrThrow
		// throw, and the whole sync rolls back and returns false.
		String sql = "CREATE TABLE IF NOT EXISTS " + table + " (";
		sql += " codiFamilia     VARCHAR(5)  ,";
		sql += " descripcio      VARCHAR(50) ,";
		sql += " PRIMARY KEY    (codiFamilia))";

		sentences.add(sql);

		return sentences;
	}

	public static ArrayList<String> getDropTable() {
		ArrayList<String> sentences = new ArrayList<String>();
		String sql = "DROP TABLE IF EXISTS " + table;

		sentences.add(sql);

		return sentences;
	}

	// llista de registres en format cursor
	public Cursor list() {
		// The code is aliased to _id, the column Android's CursorAdapter requires. The cursor is
		// returned open, and the caller must close it.
		SQLiteDatabase mDb = dao.getReadableDatabase();
		Cursor mCur = mDb
				              .rawQuery("SELECT codiFamilia AS _id, descripcio FROM "
						                        + table + " ORDER BY descripcio", null);
		return mCur;
	}

	public boolean sync(MyBridge mBridge, Handler mHandler) {
		sendMessage(mHandler, 0, R.string.families);

		try {
			mBridge.connect();

			boolean ok;
			JSONObject mRegistre;
			int i;
			int registresMySql;
			SQLiteDatabase mDb;

			// ************* LLEGEIX NNUMERO TOTAL PER SENCER-LO *********** //
			registresMySql = 0;
			String mysql = "SELECT      COUNT(FAMI_FAMILIA) AS count"
					               + " FROM FAMILIES ";
			ok = mBridge.query(mysql);
			// A failed count query is tolerated. registresMySql stays 0, and the guard in the loop
			// then suppresses the progress messages.
			if (ok)
				try {
					mRegistre = mBridge.next();
					if (mRegistre != null)
						registresMySql = MyBridge.getInt(mRegistre, "count");
				} catch (Exception e) {
					sendMessage(mHandler, 2, e.getMessage());
					if (e.getMessage() != null) Log.e("FamiliaDAO", e.getMessage());
					return false;
				}

			// ************************************************* //

			mysql = "SELECT      FAMI_FAMILIA    AS codiFamilia, "
					        + "     FAMI_DESCRIPCIO AS descripcio   "
					        + " FROM FAMILIES ";

			ok = mBridge.query(mysql);

			// If the data query fails, this returns before the local table is opened, so the old
			// rows remain.
			if (!ok)
				return false;

			mDb = dao.getWritableDatabase();

			// ************************* //

			mDb.beginTransaction();
			try {
				mDb.delete(table, null, null);

				i = 0;

				mRegistre = mBridge.next();
				while ((mRegistre != null) && !Thread.currentThread().isInterrupted()) {
					ContentValues valors = new ContentValues();

					valors.put("codiFamilia",
							       MyBridge.getString(mRegistre, "codiFamilia"));
					valors.put("descripcio",
							       MyBridge.getString(mRegistre, "descripcio"));

					mDb.insertOrThrow(
							this.table, null, valors);

					mRegistre = mBridge.next();

					i++;
					// The guard avoids dividing by zero when no count was read; for example, 3
					// rows of 8 sends 300 / 8 = 37.
					if (registresMySql > 0)
						sendMessage(mHandler, 1, i * 100 / registresMySql);
				}

				// Returning here, before setTransactionSuccessful, makes endTransaction roll back.
				// An interrupted sync therefore keeps the old rows instead of a partial list.
				if (Thread.currentThread().isInterrupted())
					return false;

				// setTransactionSuccessful() per a que faca el commit
				mDb.setTransactionSuccessful();
			} catch (Exception e) {
				sendMessage(mHandler, 2, e.getMessage());
				if (e.getMessage() != null) Log.e("FamiliaDAO", e.getMessage());
				return false;
			} finally {
				mDb.endTransaction();
				mDb.close();
			}
		} catch (Exception e) {
			sendMessage(mHandler, 2, e.getMessage());
			if (e.getMessage() != null) Log.e("FamiliaDAO", e.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * The code travels in arg1, not Message.what, and obj carries the string resource id,
	 * percentage or error text.
	 */
	private void sendMessage(Handler handler, int what, Object obj) {
		Message message = new Message();
		message.arg1 = what;
		message.obj = obj;
		handler.sendMessage(message);
	}

}
