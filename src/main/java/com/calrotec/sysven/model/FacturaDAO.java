/*
 * Keeps a local SQLite table, Factures, filled from a remote MySQL query for one representant, and
 * lets the app read rows back and change their amounts and selection flag. sync counts the remote
 * rows for progress, runs the data query, then deletes and reinserts the whole local table inside
 * one transaction, reporting a title, a percentage per row and errors to a Handler. find and list
 * turn rows into Factura objects, while canviarImport, selecionar and desselecionarTot update rows
 * in place. Every instance method gets its database handle from the shared DAO.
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FacturaDAO {
	// definicio de la taula
	private static String table = "Factures";
	/**
	 * Opens the SQLite database; every instance method asks it for a readable or writable handle.
	 */
	private DAO dao;

	public FacturaDAO(DAO dao) {
		this.dao = dao;
	}

	/**
	 * This is a plain CREATE TABLE without IF NOT EXISTS, so it errors if Factures already exists.
	 * The table has no primary key or unique constraint, so a repeated id is stored as a separate
	 * row.
	 */
	public static ArrayList<String> getCreateTable() {
		ArrayList<String> sentences = new ArrayList<String>();
		String sql = "CREATE TABLE " + table + " (id            INTEGER,";
		sql += "codiClient    INTEGER,";
		sql += "factura       VARCHAR(14),";
		// sync writes dates as 8-character yyyymmdd text, so ordering these columns as strings is
		// also chronological. For example, a January value sorts before a November value of the
		// same year.
		sql += "dataFactura   VARCHAR(8),";
		sql += "dataVenciment VARCHAR(8),";
		sql += "valor         REAL,";
		sql += "pendent       REAL,";
		sql += "diari         INTEGER,";
		sql += "canal         INTEGER,";
		sql += "any           INTEGER,";
		sql += "document      INTEGER,";
		sql += "cobrat        REAL,";
		sql += "selected      VARCHAR(1))";

		sentences.add(sql);

		// Covers list's WHERE codiClient = ? together with its ORDER BY dataFactura.
		sql = "CREATE INDEX Factures_Client ";
		sql += "ON Factures (codiClient, dataFactura)";

		sentences.add(sql);

		return sentences;
	}

	public static ArrayList<String> getDropTable() {
		ArrayList<String> sentences = new ArrayList<String>();
		String sql = "DROP TABLE IF EXISTS " + table;

		sentences.add(sql);

		return sentences;
	}

	// consulta un registre
	public Factura find(Integer id) {
		// Returns the first row with this id, or null when none matches. id must be non-null
		// because toString is called on it. The ORDER BY only decides which row wins if the id
		// repeats.
		SQLiteDatabase mDb = dao.getReadableDatabase();
		Cursor mCur = mDb.rawQuery("SELECT * FROM " + table
				+ " WHERE id  = ? ORDER BY dataFactura, dataVenciment",
				new String[] { id.toString() });
		// On an empty result moveToFirst leaves the cursor after the last row, which is what the
		// isAfterLast test below detects as no match.
		mCur.moveToFirst();
		Factura factura;
		if (!mCur.isAfterLast()) {
			factura = new Factura();
			factura.populate(mCur);
		} else
			factura = null;
		mCur.close();
		return factura;
	}

	// llista de registres en format List
	public List<Factura> list(Integer codiClient) {
		// Collects every row for one client in date order. An unknown client gives an empty list,
		// never null.
		List<Factura> lista = new ArrayList<Factura>();
		SQLiteDatabase mDb = dao.getReadableDatabase();
		Cursor mCur = mDb.rawQuery("SELECT * FROM " + table
				+ " WHERE codiClient  = ? ORDER BY dataFactura, dataVenciment",
				new String[] { codiClient.toString() });

		mCur.moveToFirst();
		while (!mCur.isAfterLast()) {
			Factura factura = new Factura();
			factura.populate(mCur);
			lista.add(factura);
			mCur.moveToNext();
		}
		mCur.close();

		return lista;
	}

	/**
	 * Sets valor and pendent to the same amount on the rows matching the four-part key document,
	 * canal, any and diari. Since nothing makes that key unique, this can change several rows or
	 * none. All five arguments must be non-null, and importe is stored as a double.
	 */
	public void canviarImport(Integer document, Integer canal, Integer any,
			Integer diari, BigDecimal importe) {
		SQLiteDatabase mDb = dao.getWritableDatabase();
		// Gets the data repository in write mode

		// Create a new map of values, where column names are the keys
		ContentValues valors = new ContentValues();
		valors.put("valor", importe.doubleValue());
		valors.put("pendent", importe.doubleValue());

		mDb.update(this.table, valors,
				"document=? AND canal=? AND any=? AND diari=?",
				new String[] { document.toString(), canal.toString(),
						any.toString(), diari.toString() });
		mDb.close();
	}

	/**
	 * Writes S or N into the one-character selected column of the row with this Factura's id. Each
	 * sync resets every row back to N.
	 */
	public void selecionar(Factura factura, boolean selected) {
		SQLiteDatabase mDb = dao.getWritableDatabase();
		// Gets the data repository in write mode

		// Create a new map of values, where column names are the keys
		ContentValues valors = new ContentValues();
		if (selected)
			valors.put("selected", "S");
		else
			valors.put("selected", "N");

		mDb.update(this.table, valors, "id=?",
				new String[] { factura.getId().toString() });
		mDb.close();
	}

	public void desselecionarTot() {
		SQLiteDatabase mDb = dao.getWritableDatabase();
		// Gets the data repository in write mode

		// Create a new map of values, where column names are the keys
		ContentValues valors = new ContentValues();
		valors.put("selected", "N");

		// A null where clause makes update touch every row, so all selections are cleared at once.
		mDb.update(this.table, valors, null, null);
		mDb.close();
	}

	/**
	 * Returns true once the local table holds the representant's current rows. Messages go to
	 * mHandler in arg1: 0 with a string resource id first, 1 with a percentage per inserted row,
	 * and 2 with the exception message on failure. A false return from the data query makes this
	 * return false with no code 2 message, and the local rows stay untouched.
	 */
	public boolean sync(MyBridge mBridge, Handler mHandler,
			Integer representant) {
		sendMessage(mHandler, 0, R.string.factures_pendents);

		try {
			// A failure to connect or query here lands in the outer catch, before the local table
			// is opened.
			mBridge.connect();

			boolean ok;
			JSONObject mRegistre;
			int registresMySql;

			// ************* LLEGEIX NNUMERO TOTAL PER SENCER-LO *********** //
			registresMySql = 0;
			// The count only feeds the progress percentage. If this query fails or returns no row,
			// registresMySql stays 0.
			String mysql = "SELECT COUNT(MOIC_ID) AS count " + " FROM RUTESREPRESENTANTS ";
			mysql += " LEFT JOIN CLIENTS ON CLIE_RUTA=RURE_RUTA ";
			mysql += " LEFT JOIN MOBILCOBRAMENTSPENDENTS ON CLIE_CLIENT=MOCP_CLIENT ";
			mysql += " LEFT JOIN MOBILIDCOBRAMENTS ON ";
			mysql += " (MOCP_CANAL=MOIC_CANAL AND ";
			mysql += " \t\tMOCP_ANY=MOIC_ANY AND ";
			mysql += " \t\tMOCP_DIARI=MOIC_DIARI AND ";
			mysql += " \t\tMOCP_DOCUMENT=MOIC_DOCUMENT AND ";
			mysql += " \t\tMOCP_REBUT=MOIC_REBUT) ";
			// NOT(ISNULL(MOIC_ID)) drops joined rows where the last LEFT JOIN found no match, so
			// only rows carrying an id are counted.
			mysql += " WHERE RURE_REPRESENTANT= " + representant.toString() + " AND NOT(ISNULL(MOIC_ID)) ";

			if (mBridge.query(mysql)) {
				mRegistre = mBridge.next();
				if (mRegistre != null)
					registresMySql = MyBridge.getInt(mRegistre, "count");
			}

			// Uses the same joins and filter as the count, so the count matches the rows read.
			// factura gets an A- prefix when MOCP_DIARI is 0 and F- otherwise; for example, number
			// 1234 with diari 0 becomes A-1234. Dates are formatted as yyyymmdd to fit the
			// VARCHAR(8) columns.
			mysql = " SELECT MOIC_ID                                  AS id, "
					+ "       IF (MOCP_DIARI=0, CONCAT('A-', MOCP_FACTURA), CONCAT('F-', MOCP_FACTURA)) AS factura, "
					+ "       DATE_FORMAT(MOCP_DATAFACTURA,'%Y%m%d')   AS dataFactura, "
					+ "       DATE_FORMAT(MOCP_DATAVENCIMENT,'%Y%m%d') AS dataVenciment, "
					+ "       MOCP_CLIENT                              AS codiClient, "
					+ "       MOCP_IMPORT                              AS valor, "
					+ "       MOCP_PENDENT                             AS pendent, "
					+ "       MOCP_DIARI                               AS diari, "
					+ "       MOIC_CANAL                               AS canal, "
					+ "       MOIC_ANY                                 AS any, "
					+ "       MOIC_DOCUMENT                            AS document "
					+ " FROM  RUTESREPRESENTANTS " + " LEFT JOIN CLIENTS ON CLIE_RUTA=RURE_RUTA "
					+ " LEFT JOIN MOBILCOBRAMENTSPENDENTS ON CLIE_CLIENT=MOCP_CLIENT"
					+ "       LEFT JOIN MOBILIDCOBRAMENTS ON" + "       (MOCP_CANAL=MOIC_CANAL AND "
					+ "        MOCP_ANY=MOIC_ANY AND " + "        MOCP_DIARI=MOIC_DIARI AND "
					+ "        MOCP_DOCUMENT=MOIC_DOCUMENT AND " + "        MOCP_REBUT=MOIC_REBUT) "
					+ " WHERE RURE_REPRESENTANT=" + representant.toString() + " AND NOT(ISNULL(MOIC_ID)) ";

			ok = mBridge.query(mysql);

			if (!ok)
				return false;

			// The writable handle is opened only after the data query has succeeded.
			SQLiteDatabase mDb = dao.getWritableDatabase();

			// ************************* //

			mDb.beginTransaction();
			try {
				// Old rows are cleared only after the data query has succeeded and inside the
				// transaction, so a failed query or row leaves the previous rows in place.
				mDb.delete(table, null, null);
				int total = 0;

				mRegistre = mBridge.next();
				// Rows are read until the bridge returns null or the thread is interrupted. An
				// interruption just ends the loop.
				while ((mRegistre != null) && !Thread.currentThread().isInterrupted()) {
					ContentValues valors = new ContentValues();

					// The remote aliases match the local column names one for one. codiClient is
					// read as a string and stored in an INTEGER column, whose affinity converts
					// numeric text.
					valors.put("id", MyBridge.getInt(mRegistre, "id"));
					valors.put("codiClient",
							       MyBridge.getString(mRegistre, "codiClient"));
					valors.put("factura",
							       MyBridge.getString(mRegistre, "factura"));
					valors.put("dataFactura",
							       MyBridge.getString(mRegistre, "dataFactura"));
					valors.put("dataVenciment",
							       MyBridge.getString(mRegistre, "dataVenciment"));
					valors.put("valor", MyBridge.getDouble(mRegistre, "valor"));
					valors.put("pendent",
							       MyBridge.getDouble(mRegistre, "pendent"));
					valors.put("diari", MyBridge.getInt(mRegistre, "diari"));
					valors.put("canal", MyBridge.getInt(mRegistre, "canal"));
					valors.put("any", MyBridge.getInt(mRegistre, "any"));
					valors.put("document",
							       MyBridge.getInt(mRegistre, "document"));
					// Neither column comes from the remote query, so each sync starts every row at
					// 0.0 and N. Any local selection or collected amount is dropped.
					valors.put("cobrat", 0.0);
					valors.put("selected", "N");

					// insertOrThrow turns a failed insert into an exception caught below, instead
					// of returning -1 silently.
					mDb.insertOrThrow(
							this.table, null, valors);

					mRegistre = mBridge.next();

					total++;
					// Integer division gives a whole percentage; for example, 37 rows out of 150
					// gives 3700 / 150 = 24.
					sendMessage(mHandler, 1, total * 100 / registresMySql);
				}

				// setTransactionSuccessful() per a que faca el commit
				mDb.setTransactionSuccessful();
			} catch (Exception e) {
				// setTransactionSuccessful has not run on this path, so the endTransaction in the
				// finally block rolls back and restores the rows deleted above.
				sendMessage(mHandler, 2, e.getMessage());
				if (e.getMessage() != null) Log.e("FacturaDAO", e.getMessage());
				return false;
			} finally {
				// endTransaction commits only if setTransactionSuccessful was reached. The
				// database is closed on every path out of this block.
				mDb.endTransaction();
				mDb.close();
			}

		} catch (Exception e) {
			sendMessage(mHandler, 2, e.getMessage());
			if (e.getMessage() != null) Log.e("FacturaDAO", e.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * Builds a fresh Message with the code in arg1 rather than in what, so the receiving Handler
	 * must switch on arg1. obj holds the resource id, the percentage or the error text, which may
	 * be null.
	 */
	private void sendMessage(Handler handler, int what, Object obj) {
		Message message = new Message();
		message.arg1 = what;
		message.obj = obj;
		handler.sendMessage(message);
	}
}
