/*
 * Copies the remote FORMESPAGAMENT table into the local SQLite table FormesPag and serves it as a
 * cursor sorted by descripcio. sync first counts the remote rows for progress, then runs the data
 * query, and then deletes and reinserts every local row inside one transaction. It reports to a
 * Handler through arg1 codes 0 for the title, 1 for a percentage and 2 for errors. An interruption
 * or a failed insert rolls the transaction back, so the previous rows survive.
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

public class FormaPagDAO {
	// definicio de la taula
	private static String table = "FormesPag";
	private DAO dao;

	public FormaPagDAO(DAO dao) {
		this.dao = dao;
	}

	public static ArrayList<String> getCreateTable() {
		ArrayList<String> sentences = new ArrayList<String>();
		String sql = "CREATE TABLE IF NOT EXISTS " + table + " (";
		// The code is an INTEGER primary key, so a repeated code from the server makes
		// insertOrThrow throw and the sync roll back. The text column is named descripcio, not nom
		// as in FormaPag.
		sql += " codiFormaPag    INTEGER      ,";
		sql += " descripcio      VARCHAR(50)  ,";
		sql += " PRIMARY KEY    (codiFormaPag))";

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
	// cursor no esta desocupat, sino que se pasa fora del metode
	// i es responsable d'aquell que el va modicar
	public Cursor list() {
		// The code is aliased to _id, the column Android's cursor adapters require, and rows are
		// ordered by the description text.
		SQLiteDatabase mDb = dao.getReadableDatabase();
		Cursor mCur = mDb
				              .rawQuery("SELECT codiFormaPag AS _id, descripcio FROM "
						                        + table + " ORDER BY descripcio", null);
		return mCur;
	}

	public boolean sync(MyBridge mBridge, Handler mHandler) {
		sendMessage(mHandler, 0, R.string.formes_de_pagament);

		try {
			mBridge.connect();

			boolean ok;
			JSONObject mRegistre;
			int i;
			int registresMySql;
			SQLiteDatabase mDb;

			// ************* LLEGEIX NNUMERO TOTAL PER SENCER-LO *********** //
			registresMySql = 0;
			String mysql = "SELECT      COUNT(FOPA_FORMAPAGAMENT) AS count"
					               + " FROM FORMESPAGAMENT ";
			ok = mBridge.query(mysql);
			// If the count query fails, registresMySql stays 0 and the sync still goes on, just
			// without progress messages.
			if (ok)
				try {
					mRegistre = mBridge.next();
					if (mRegistre != null)
						registresMySql = MyBridge.getInt(mRegistre, "count");
				} catch (Exception e) {
					sendMessage(mHandler, 2, e.getMessage());
					if (e.getMessage() != null) Log.e("FormaPagDAO", e.getMessage());
					return false;
				}

			// ************************************************* //

			mysql = "SELECT      FOPA_FORMAPAGAMENT AS codiFormaPag, "
					        + "     FOPA_DESCRIPCIO    AS descripcio    "
					        + " FROM FORMESPAGAMENT ";

			ok = mBridge.query(mysql);

			// A failed data query returns false before the local table is opened, leaving the old
			// rows in place.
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

					// Read as an int to match the INTEGER key column.
					valors.put("codiFormaPag",
							       MyBridge.getInt(mRegistre, "codiFormaPag"));
					valors.put("descripcio",
							       MyBridge.getString(mRegistre, "descripcio"));

					mDb.insertOrThrow(
							this.table, null, valors);

					mRegistre = mBridge.next();

					i++;
					// With 0 expected rows no percentage is sent, which avoids dividing by zero;
					// for example, 5 rows of 20 sends 500 / 20 = 25.
					if (registresMySql > 0)
						sendMessage(mHandler, 1, i * 100 / registresMySql);
				}

				// Leaving before setTransactionSuccessful makes the endTransaction in the finally
				// block roll back, so the delete above is undone.
				if (Thread.currentThread().isInterrupted())
					return false;

				// setTransactionSuccessful() per a que faca el commit
				mDb.setTransactionSuccessful();
			} catch (Exception e) {
				sendMessage(mHandler, 2, e.getMessage());
				if (e.getMessage() != null) Log.e("FormaPagDAO", e.getMessage());
				return false;
			} finally {
				mDb.endTransaction();
				mDb.close();
			}
		} catch (Exception e) {
			sendMessage(mHandler, 2, e.getMessage());
			if (e.getMessage() != null) Log.e("FormaPagDAO", e.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * The code goes in arg1, not Message.what, so the receiving Handler has to read arg1; obj
	 * carries the payload.
	 */
	private void sendMessage(Handler handler, int what, Object obj) {
		Message message = new Message();
		message.arg1 = what;
		message.obj = obj;
		handler.sendMessage(message);
	}
}
