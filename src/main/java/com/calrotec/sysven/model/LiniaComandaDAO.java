/*
 * Stores the lines of each order in an SQLite table keyed by order code and line number, and
 * supplies the statements that create and drop that table. Lines are read back into LiniaComanda
 * objects, either one at a time or as a cursor of the columns a list shows. Deleting a single
 * line, inserting a line and updating a line each end by calling actualitzarCapcalera on the same
 * database handle, which recounts the order's lines and re-sums their amounts into the matching
 * Comandes row. Amounts live in REAL columns: writes pass BigDecimal values as doubles, and reads
 * wrap the stored doubles back in BigDecimal.
 */
package com.calrotec.sysven.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;

public class LiniaComandaDAO {

	// Nom de la taula
	private static String table = "LiniesComanda";

	// Connexio DAO
	private DAO dao;

	// Constructor
	public LiniaComandaDAO(DAO dao) {
		this.dao = dao;
	}

	/**
	 * Returns a list holding a single statement. The composite key means a line number is unique
	 * within one order, and IF NOT EXISTS lets the statement run again without failing.
	 */
	public static ArrayList<String> getCreateTable() {
		ArrayList<String> query = new ArrayList<String>();
		String queryCreate = "CREATE TABLE IF NOT EXISTS " + table + " (";
		queryCreate += " codiComanda     INTEGER     ,";
		queryCreate += " linia           INTEGER     ,";
		queryCreate += " codiArticle     VARCHAR(15) ,";
		queryCreate += " descripcio      VARCHAR(40) ,";
		queryCreate += " unitats         REAL        ,";
		queryCreate += " mesura          INTEGER     ,";
		queryCreate += " preu            REAL        ,";
		queryCreate += " tipusDte        INTEGER     ,";
		queryCreate += " dte             REAL        ,";
		queryCreate += " importLinia     REAL        ,";
		queryCreate += " testMostra      VARCHAR(1)  ,";
		queryCreate += " obserCodif      INTEGER     ,";
		queryCreate += " historic        VARCHAR(1)  ,";
		queryCreate += " observacions    VARCHAR(100),";
		queryCreate += " PRIMARY KEY    (codiComanda, linia))";
		query.add(queryCreate);
		return query;
	}

	public static ArrayList<String> getDropTable() {
		ArrayList<String> query = new ArrayList<String>();
		query.add("DROP TABLE IF EXISTS " + table);
		return query;
	}

	/**
	 * Removes every line of the order in one statement. Unlike delete, it does not call
	 * actualitzarCapcalera, so the Comandes row keeps the count and total it had before.
	 */
	public void deleteComanda(Integer codiComanda) {
		SQLiteDatabase db = dao.getReadableDatabase();
		db.execSQL("DELETE FROM " + table + " WHERE codiComanda = ?", new String[] { codiComanda.toString() });
	}

	public void delete(Integer codiComanda, Integer linia) {
		SQLiteDatabase db = dao.getReadableDatabase();
		db.execSQL("DELETE FROM " + table + " WHERE codiComanda = ? AND linia = ?", new String[] { codiComanda.toString(), linia.toString() });
		// Runs after the delete so that the recount no longer sees the removed line.
		actualitzarCapcalera(db, codiComanda);
	}

	/**
	 * Returns null when no row matches. Columns are looked up by name, so the column order of
	 * SELECT * does not matter. new BigDecimal(double) keeps the exact binary value of the stored
	 * double, so a stored 0.1 comes back as 0.1000000000000000055511151231257827...
	 */
	public LiniaComanda find(Integer codiComanda, Integer linia) {
		LiniaComanda liniaComanda = null;
		SQLiteDatabase db = dao.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + table + " WHERE codiComanda = ? AND linia = ?", new String[] { codiComanda.toString(), linia.toString() });
		if (cursor.getCount() > 0) {
			liniaComanda = new LiniaComanda();
			cursor.moveToFirst();
			liniaComanda.setCodiComanda(cursor.getInt(cursor.getColumnIndex("codiComanda")));
			liniaComanda.setLinia(cursor.getInt(cursor.getColumnIndex("linia")));
			liniaComanda.setCodiArticle(cursor.getString(cursor.getColumnIndex("codiArticle")));
			liniaComanda.setDescripcio(cursor.getString(cursor.getColumnIndex("descripcio")));
			liniaComanda.setUnitats(new BigDecimal(cursor.getDouble(cursor.getColumnIndex("unitats"))));
			liniaComanda.setMesura(cursor.getInt(cursor.getColumnIndex("mesura")));
			liniaComanda.setPreu(new BigDecimal(cursor.getDouble(cursor.getColumnIndex("preu"))));
			liniaComanda.setTipusDte(cursor.getInt(cursor.getColumnIndex("tipusDte")));
			liniaComanda.setDte(new BigDecimal(cursor.getDouble(cursor.getColumnIndex("dte"))));
			liniaComanda.setImportLinia(new BigDecimal(cursor.getDouble(cursor.getColumnIndex("importLinia"))));
			liniaComanda.setTestMostra(cursor.getString(cursor.getColumnIndex("testMostra")));
			liniaComanda.setObserCodif(cursor.getInt(cursor.getColumnIndex("obserCodif")));
			liniaComanda.setHistoric(cursor.getString(cursor.getColumnIndex("historic")));
			liniaComanda.setObservacions(cursor.getString(cursor.getColumnIndex("observacions")));
		}
		cursor.close();
		return liniaComanda;
	}

	/**
	 * Matches on order, article code and mesura instead of line number. If several lines match,
	 * only the first row the cursor returns is used, and null is returned when none match.
	 */
	public LiniaComanda findArticle(Integer codiComanda, String codiArticle, Integer mesura) {
		LiniaComanda liniaComanda = null;
		SQLiteDatabase db = dao.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + table + " WHERE codiComanda = ? AND codiArticle = ? AND mesura = ?", new String[] { codiComanda.toString(), codiArticle, mesura.toString() });
		if (cursor.getCount() > 0) {
			liniaComanda = new LiniaComanda();
			cursor.moveToFirst();
			liniaComanda.setCodiComanda(cursor.getInt(cursor.getColumnIndex("codiComanda")));
			liniaComanda.setLinia(cursor.getInt(cursor.getColumnIndex("linia")));
			liniaComanda.setCodiArticle(cursor.getString(cursor.getColumnIndex("codiArticle")));
			liniaComanda.setDescripcio(cursor.getString(cursor.getColumnIndex("descripcio")));
			liniaComanda.setUnitats(new BigDecimal(cursor.getDouble(cursor.getColumnIndex("unitats"))));
			liniaComanda.setMesura(cursor.getInt(cursor.getColumnIndex("mesura")));
			liniaComanda.setPreu(new BigDecimal(cursor.getDouble(cursor.getColumnIndex("preu"))));
			liniaComanda.setTipusDte(cursor.getInt(cursor.getColumnIndex("tipusDte")));
			liniaComanda.setDte(new BigDecimal(cursor.getDouble(cursor.getColumnIndex("dte"))));
			liniaComanda.setImportLinia(new BigDecimal(cursor.getDouble(cursor.getColumnIndex("importLinia"))));
			liniaComanda.setTestMostra(cursor.getString(cursor.getColumnIndex("testMostra")));
			liniaComanda.setObserCodif(cursor.getInt(cursor.getColumnIndex("obserCodif")));
			liniaComanda.setHistoric(cursor.getString(cursor.getColumnIndex("historic")));
			liniaComanda.setObservacions(cursor.getString(cursor.getColumnIndex("observacions")));
		}
		cursor.close();
		return liniaComanda;
	}

	/**
	 * The caller owns the returned cursor and must close it. linia is also returned as _id because
	 * Android cursor adapters need that column, and line numbers are unique within an order thanks
	 * to the primary key.
	 */
	public Cursor list(Integer codiComanda) {
		SQLiteDatabase db = dao.getReadableDatabase();
		return db.rawQuery("SELECT linia AS _id, codiComanda, linia, codiArticle, descripcio, unitats, mesura, importLinia FROM " + table
				+ " WHERE codiComanda = ? ORDER BY linia", new String[] { codiComanda.toString() });
	}

	public Integer nouNumeroLinia(Integer codiComanda) {
		Integer linia = 1;
		SQLiteDatabase db = dao.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT MAX(linia) FROM " + table + " WHERE codiComanda = ?", new String[] { codiComanda.toString() });
		if (cursor.moveToFirst()) {
			linia += cursor.getInt(0);
		}
		return linia;
	}

	/**
	 * Ignores any line number already set on the object and assigns a new one at insert time. The
	 * insert and the header recount share one transaction, so both are committed together.
	 * unitats, preu, dte and importLinia must be non-null because doubleValue is called on each of
	 * them.
	 */
	public void gravarNovaLinia(LiniaComanda liniaComanda) {
		SQLiteDatabase db = dao.getWritableDatabase();
		db.beginTransaction();
		ContentValues contentValues = new ContentValues();
		contentValues.put("codiComanda", liniaComanda.getCodiComanda());
		contentValues.put("linia", nouNumeroLinia(liniaComanda.getCodiComanda()));
		contentValues.put("codiArticle", liniaComanda.getCodiArticle());
		contentValues.put("descripcio", liniaComanda.getDescripcio());
		contentValues.put("unitats", liniaComanda.getUnitats().doubleValue());
		contentValues.put("mesura", liniaComanda.getMesura());
		contentValues.put("preu", liniaComanda.getPreu().doubleValue());
		contentValues.put("tipusDte", liniaComanda.getTipusDte());
		contentValues.put("dte", liniaComanda.getDte().doubleValue());
		contentValues.put("importLinia", liniaComanda.getImportLinia().doubleValue());
		contentValues.put("testMostra", liniaComanda.getTestMostra());
		contentValues.put("obserCodif", liniaComanda.getObserCodif());
		contentValues.put("historic", liniaComanda.getHistoric());
		contentValues.put("observacions", liniaComanda.getObservacions());
		db.insert(table, null, contentValues);
		actualitzarCapcalera(db, liniaComanda.getCodiComanda());
		// Marking the transaction successful before endTransaction is what makes endTransaction
		// commit the insert and the header update.
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	/**
	 * Overwrites every column of the row whose order code and line number match the object, then
	 * recounts the header in the same transaction. The key columns are written back with their own
	 * values. If no row matches, nothing changes except the header recount.
	 */
	public void actualitzarLinia(LiniaComanda liniaComanda) {
		SQLiteDatabase db = dao.getWritableDatabase();
		db.beginTransaction();
		ContentValues contentValues = new ContentValues();
		contentValues.put("codiComanda", liniaComanda.getCodiComanda());
		contentValues.put("linia", liniaComanda.getLinia());
		contentValues.put("codiArticle", liniaComanda.getCodiArticle());
		contentValues.put("descripcio", liniaComanda.getDescripcio());
		contentValues.put("unitats", liniaComanda.getUnitats().doubleValue());
		contentValues.put("mesura", liniaComanda.getMesura());
		contentValues.put("preu", liniaComanda.getPreu().doubleValue());
		contentValues.put("tipusDte", liniaComanda.getTipusDte());
		contentValues.put("dte", liniaComanda.getDte().doubleValue());
		contentValues.put("importLinia", liniaComanda.getImportLinia().doubleValue());
		contentValues.put("testMostra", liniaComanda.getTestMostra());
		contentValues.put("obserCodif", liniaComanda.getObserCodif());
		contentValues.put("historic", liniaComanda.getHistoric());
		contentValues.put("observacions", liniaComanda.getObservacions());
		db.update(table, contentValues, "codiComanda=? AND linia=?", new String[] { liniaComanda.getCodiComanda().toString(), liniaComanda.getLinia().toString() });
		actualitzarCapcalera(db, liniaComanda.getCodiComanda());
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	// Recalcula el nombre de linies i l'import total a la capcalera de la comanda
	private void actualitzarCapcalera(SQLiteDatabase db, Integer codiComanda) {
		// With lines of 12.50 and 7.50, linies becomes 2 and importComanda 20.0. When no lines
		// remain, COUNT gives 0 and SUM gives NULL, which getDouble reads as 0.0.
		Cursor cursor = db.rawQuery("SELECT COUNT(linia) AS linies, SUM(importLinia) AS total FROM " + table + " WHERE codiComanda = ?", new String[] { codiComanda.toString() });
		if (cursor.moveToFirst()) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("linies", cursor.getInt(cursor.getColumnIndex("linies")));
			contentValues.put("importComanda", cursor.getDouble(cursor.getColumnIndex("total")));
			// Only the Comandes row with the same codiComanda is touched. If that row does not
			// exist, the update affects nothing.
			db.update("Comandes", contentValues, "codiComanda=?", new String[] { codiComanda.toString() });
		}
	}
}
