/*
 * Manages the device's payments table and keeps each invoice's collected total in step with it.
 * Each delete, insert and update that names an invoice calls actualitzarFactura, which sums that
 * invoice's payments and writes the sum into the cobrat column of Factures. sync sends all local
 * payments to the remote database as SQL INSERTs through MyBridge, reports progress to a Handler,
 * and empties the local table only if every row was sent. Database handles come from the shared
 * DAO.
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
import java.util.List;

public class CobramentDAO {
	
	private static String table = Cobrament.TABLE_NAME;
	
	private DAO dao = null;

	public CobramentDAO(DAO dao) {
		super();
		this.dao = dao;
	}
	
	/**
	 * Removes every payment without recalculating any invoice total, and sync calls it after a
	 * full transfer.
	 */
	public void delete() {
		SQLiteDatabase database = dao.getReadableDatabase();
		database.delete(table, null, null);
	}	
	
	/**
	 * Recalculating after the delete makes the invoice's cobrat reflect the payments that remain.
	 */
	public void delete(Integer idFactura) {
		SQLiteDatabase database = dao.getReadableDatabase();
		// The column names are written in mixed case here, and SQLite matches them without regard
		// to case against the upper-case names in Cobrament.
		database.execSQL("DELETE FROM " + table + " WHERE idFactura = ?",
			new String[] {idFactura.toString()});
		actualitzarFactura(database, idFactura);
	}
	
	public void delete(Cobrament cobrament) {
		SQLiteDatabase database = dao.getReadableDatabase();
		database.execSQL("DELETE FROM " + table + " WHERE idFactura = ? AND linia = ?",
			new String[] {cobrament.getIdFactura().toString(), cobrament.getLinia().toString()});
		actualitzarFactura(database, cobrament.getIdFactura());
	}	
	
	/**
	 * Lists one invoice's payments, and populate depends on SELECT * returning the five columns in
	 * CREATE_TABLE order.
	 */
	public List<Cobrament> list(Integer idFactura) {
		List<Cobrament> list = new ArrayList<Cobrament>(); 
		SQLiteDatabase database = dao.getReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT * FROM " + table + " WHERE idFactura = ?",
			new String[] {idFactura.toString()});
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Cobrament cobrament = new Cobrament();
			cobrament.populate(cursor);
			list.add(cobrament);
			cursor.moveToNext();
		}
		cursor.close();				
		return list;
	}
	
	public List<Cobrament> list() {
		List<Cobrament> list = new ArrayList<Cobrament>(); 
		SQLiteDatabase database = dao.getReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT * FROM " + table, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Cobrament cobrament = new Cobrament();
			cobrament.populate(cursor);
			list.add(cobrament);
			cursor.moveToNext();
		}
		cursor.close();				
		return list;
	}	
	
	/**
	 * The MAX aggregate always yields one row, so the result comes from getInt on that row even
	 * when the invoice has no payments.
	 */
	public Integer maxLinia(Integer idFactura) {
		Integer linia = 0;
		SQLiteDatabase database = dao.getReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT MAX(linia) FROM " + table + " WHERE idFactura = ?",
			new String[] {idFactura.toString()});
		cursor.moveToFirst();
		
		if (!cursor.isAfterLast()) {
			linia = cursor.getInt(0);
		}
		cursor.close();			
		return linia;
	}
	
	/**
	 * If the insert throws before setTransactionSuccessful, endTransaction rolls it back. The
	 * finally block recalculates the invoice total outside the transaction and then closes the
	 * database, and it does so even when the insert fails.
	 */
	public void insert(Cobrament cobrament) {
		SQLiteDatabase database = dao.getWritableDatabase();
		try {
			database.beginTransaction();
			database.insert(table, null, cobrament.getContentValues());
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
			actualitzarFactura(database, cobrament.getIdFactura());
			database.close();
		}
	}		
	
	/**
	 * The row is matched on invoice id and line, so neither may be null, and the finally sequence
	 * is the same as in insert.
	 */
	public void update(Cobrament cobrament) {
		SQLiteDatabase database = dao.getWritableDatabase();
		try {
			database.beginTransaction();
			database.update(table, cobrament.getContentValues(), "IDFACTURA=? AND LINIA=?",
				new String[] { cobrament.getIdFactura().toString(), cobrament.getLinia().toString() });	
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
			actualitzarFactura(database, cobrament.getIdFactura());
			database.close();
		}
	}		
	
	/**
	 * SUM returns one row even when no payments match, so moveToFirst succeeds whenever the query
	 * runs. Example: payments of 10.00 and 5.50 for invoice 7 set cobrat to 15.5 on the Factures
	 * row whose id is 7.
	 */
	private void actualitzarFactura(SQLiteDatabase database, Integer idFactura) {
		// Actualitzar l'import cobrat de la factura amb el sumatori de tots els cobraments realitzats 
		Cursor cursor = database.rawQuery("SELECT SUM(importCobrat) AS total FROM Cobraments WHERE idFactura = ?",			
			new String[] {idFactura.toString()});				
		if (cursor.moveToFirst()) {
			ContentValues values = new ContentValues();
			values.put("cobrat", cursor.getDouble(cursor.getColumnIndex("total")));
			database.update("Factures", values, "id=?", 
			    new String[] {idFactura.toString()});					
		}	
		cursor.close();
	}

	/**
	 * Returns true only when connect succeeds and every INSERT succeeds without interruption. A
	 * failed row does not stop the loop, so later rows are still sent, but the result becomes
	 * false and the local table is kept. The handler is used without a null check. arg1 is 0 at
	 * the start with a string resource id, 1 with a progress percentage and 2 with an error.
	 */
	public boolean sync(MyBridge bridge, Handler handler) {
		// Llegir tots els cobraments de l'aplicació mòbil
		final List<Cobrament> list = list();
		
		boolean correcte=true;
		int comptador=0;
		
		// Missatge: Estem transferint els cobraments
		sendMessage(handler, 0, R.string.cobraments);		
		
		try {
			if (bridge.connect()) {
				// Copiar tots els cobraments del mòbil
				for (Cobrament cobrament : list) {
					// Interruption is checked before each row, so a cancelled sync stops between
					// inserts, returns false and leaves the local payments in place.
					if (Thread.currentThread().isInterrupted()) {
						correcte=false;
						break;
					}
					
					// Dades de la factura
					final FacturaDAO facturaDAO = new FacturaDAO(dao);
					// The invoice is looked up locally to get the client code, which the remote
					// row needs and the payment does not store.
					final Factura factura = facturaDAO.find(cobrament.getIdFactura());
					
					String sql = "INSERT INTO MOBILCOBRAMENTSREALITZATS "
							+ " (MOCR_ID, MOCR_TIPUS, MOCR_IMPORTCOBRAT, "
							+ " MOCR_REPRESENTANT, MOCR_CLIENT, MOCR_OBSERVACIONS) ";
					sql += " VALUES (";
					// The invoice id goes into MOCR_ID. Text values pass through MyBridge.esc
					// inside single quotes, and toPlainString keeps the amount out of exponent
					// form, e.g. 1E+3 is written as 1000.
					sql += cobrament.getIdFactura().toString() + ",'";
					sql += MyBridge.esc(cobrament.getTipus().toString()) + "',";
					sql += cobrament.getImportCobrat().toPlainString() + ",";
					sql += Parametres.getInstance().getId() + ",";
					sql += factura.getCodiClient().toString() + ",'";
					sql += MyBridge.esc(cobrament.getObservacions()) + "'";
					sql += ")";
			
					try {																			
						if (bridge.update(sql)) {
							// comptador counts only successful inserts, e.g. the third of 8 gives
							// 3*100/8 = 37 by integer division, and the last row reports 100 only
							// if every row succeeded.
							comptador++;
							
							// Informar progrés
							sendMessage(handler, 1, comptador * 100 / list.size());
						} else {
							correcte=false;
							sendMessage(handler, 2, R.string.error_transferint_comandes);
							Log.e("CobramentDAO", "Error transferint cobraments");
						}															
					} catch (Exception e) {
						correcte=false;
						sendMessage(handler, 2, e.getMessage());
						if (e.getMessage() != null) Log.e("CobramentDAO", e.getMessage());		
					}
				}					
			} else {
				correcte=false;
			}
		} catch (Exception e) {
			correcte=false;
			sendMessage(handler, 2, e.getMessage());
			if (e.getMessage() != null) Log.e("CobramentDAO", e.getMessage());									
		}		
		
		// Si s'ha transferit correctament, buidar la taula de cobraments de mòbil
		if (correcte) delete();
		
		return correcte;
	}		
	
	private void sendMessage(Handler handler, int key, Object message) {		
		Message msg = new Message();
		msg.arg1 = key;
		msg.obj = message;
		handler.sendMessage(msg);
	}
		
}
