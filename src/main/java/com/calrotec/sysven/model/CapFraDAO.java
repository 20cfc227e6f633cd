/*
 * Reads, writes and syncs invoice header rows in the local SQLite table CapFras, keyed by four
 * columns: invoice, channel, year and journal. sync copies matching rows from a remote FACTURES
 * query through MyBridge into that table and reports progress to an optional Handler.
 * recalcularFactura rebuilds a header's gross amounts, taxable bases, discounts, taxes and total
 * from its linked delivery notes, then saves it with update and passes the total to FacturaDAO.
 * The static round helper does the rounding in that recalculation.
 */
package com.calrotec.sysven.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calrotec.sysven.etc.MyBridge;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CapFraDAO {
	/**
	 * Message codes that sendMessage puts in arg1; obj carries the table name for NAME, the
	 * exception message for ERROR and an empty string for END.
	 */
	public static final int NAME = 0;
	public static final int ERROR = 3;
	public static final int END = 4;

	private DAO dao;
	
	public CapFraDAO(DAO dao) {
		this.dao = dao;
	}

	/**
	 * Returns null when no row matches, and only the first row if several match; a null key
	 * argument throws NullPointerException at toString.
	 */
	public CapFra find(Integer factura, Integer canal, Integer any, Integer diari) {
		CapFra r = null;
		SQLiteDatabase db = dao.getReadableDatabase();

		String sql = "SELECT * FROM CapFras WHERE FACTFACTURA = ? "
				   + "   AND FACTCANAL = ? "
				   + "   AND FACTANY = ? "
				   + "   AND FACTDIARI = ? ";	
		Cursor cursor = db.rawQuery(sql, new String[] { factura.toString(), canal.toString(), any.toString(), diari.toString()});
		// On an empty result moveToFirst leaves the cursor after the last row, so the null result
		// is kept.
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			r = new CapFra();
			r.populate(cursor);			
		}
		cursor.close();
		return r;
	}

	/**
	 * Returns every row ordered by invoice number, or an empty list when the table is empty.
	 */
	public List<CapFra> list() {
		List<CapFra> r = new ArrayList<CapFra>();
		SQLiteDatabase db = dao.getReadableDatabase();

		String sql = "SELECT * FROM CapFras ORDER BY FACTFACTURA";
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			CapFra t = new CapFra();
			t.populate(cursor);
			r.add(t);
			cursor.moveToNext();
		}
		cursor.close();
		return r;
	}
	
	/**
	 * CONFLICT_REPLACE replaces a row that clashes on a unique key instead of failing; errors are
	 * only logged, and endTransaction without setTransactionSuccessful rolls the insert back.
	 */
	public void persist(CapFra cap) {
		SQLiteDatabase db = dao.getReadableDatabase();	
		try {
			db.beginTransactionNonExclusive();
			db.insertWithOnConflict("CapFras", null, cap.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			if (ex.getMessage() != null) Log.e("CapFraDAO", ex.getMessage());
		} finally {
			db.endTransaction();
		}		
	}	
	
	/**
	 * Matches the row by its four key columns and never inserts, so an absent key changes nothing;
	 * a null key field throws inside the try and is logged.
	 */
	public void update(CapFra cap) {
		SQLiteDatabase db = dao.getReadableDatabase();	
		try {
			db.beginTransactionNonExclusive();
			db.update("CapFras", cap.getContentValues(), "FACTFACTURA=? AND FACTCANAL=? AND FACTANY=? AND FACTDIARI=?",
					new String[] {cap.getFactFactura().toString(), cap.getFactCanal().toString(), cap.getFactAny().toString(), cap.getFactDiari().toString()});
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			if (ex.getMessage() != null) Log.e("CapFraDAO", ex.getMessage());
		} finally {
			db.endTransaction();
		}		
	}
	
	/**
	 * Removes the row with the header's four key values; failures are logged and rolled back, not
	 * rethrown.
	 */
	public void delete(CapFra cap) {
		SQLiteDatabase db = dao.getReadableDatabase();	
		try {
			db.beginTransactionNonExclusive();
			
			db.delete("CapFras", "FACTFACTURA = ? AND FACTCANAL = ? AND FACTANY = ? AND FACTDIARI = ? ", 
					new String[] {cap.getFactFactura().toString(), cap.getFactCanal().toString(), cap.getFactAny().toString(), cap.getFactDiari().toString()});
			
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			if (ex.getMessage() != null) Log.e("CapFraDAO", ex.getMessage());
		} finally {
			db.endTransaction();
		}		
	}
	
	/**
	 * Returns true only when the remote query succeeded and every returned row was stored; if
	 * bridge.query returns false, neither ERROR nor END is sent.
	 */
	public boolean sync(MyBridge bridge, Handler handler, Integer factura, Integer canal, Integer exercici, Integer diari) {
		CapFra cap;
		boolean r = false; 
		
    	if (handler != null) sendMessage(handler, NAME, "CapFras");		
		try {
			String sql = "SELECT "
					+ "   FACT_FACTURA        " + ",     FACT_CANAL          " + ",     FACT_ANY            " + ",     FACT_DIARI          "
					+ ",     FACT_DATA           "  + ",     FACT_IDIOMA         "
					+ ",     FACT_TESTIVA        " + ",     FACT_TESTRECARREC   "
					+ ",     FACT_PIVA1          " + ",     FACT_PIVA2          " + ",     FACT_PIVA3          " + ",     FACT_PREC1          "
					+ ",     FACT_PREC2          " + ",     FACT_PREC3          " + ",     FACT_BRUT1          " + ",     FACT_BRUT2          "
					+ ",     FACT_BRUT3          " + ",     FACT_BRUTEXEMPTA    " + ",     FACT_DTEC           " + ",     FACT_IMPORTDTEC     "
					+ ",     FACT_DTEPP          " + ",     FACT_IMPORTDTEPP    " + ",     FACT_IMPORTRETENCIO "
					+ ",     FACT_BASE1          " + ",     FACT_BASE2          " + ",     FACT_BASE3          " + ",     FACT_BASERETENCIO   "
					+ ",     FACT_BASEEXEMPTA    " + ",     FACT_PORTS          "
					+ ",     FACT_IMPORTIVA1     " + ",     FACT_IMPORTIVA2     " + ",     FACT_IMPORTIVA3     "
					+ ",     FACT_IMPORTRECARREC1" + ",     FACT_IMPORTRECARREC2" + ",     FACT_IMPORTRECARREC3"
					+ ",     FACT_TOTAL          " + ",     FACT_ENTREGAACOMPTE "
					+ "    FROM FACTURES "
					+ " WHERE FACT_FACTURA=" + factura.toString()
					+ "   AND FACT_CANAL=" + canal.toString()
					+ "   AND FACT_ANY=" + exercici.toString()
					+ "   AND FACT_DIARI=" + diari.toString();
			// All rows go into one transaction, so a failure partway through rolls back the rows
			// already inserted.
			if (bridge.query(sql)) {
				SQLiteDatabase db = dao.getWritableDatabase();
				db.beginTransactionNonExclusive();
				try {
					// bridge.next returns null once the rows are used up, which ends the loop.
					JSONObject row = bridge.next();
					while (row != null) {
						cap = new CapFra();
						cap.populate(row);
						db.insertWithOnConflict("CapFras", null, cap.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
						row = bridge.next();
					}					
					db.setTransactionSuccessful();
					r = true;
				} catch(Exception ex) {
	        		if (handler != null) sendMessage(handler, ERROR, ex.getMessage());
	        		if (ex.getMessage() != null) Log.e("CapFraDAO", ex.getMessage());
    			} finally {
					db.endTransaction();
				}
		     }		
		} catch(Exception ex) {
    		if (handler != null) sendMessage(handler, ERROR, ex.getMessage());
    		if (ex.getMessage() != null) Log.e("CapFraDAO", ex.getMessage());
		}
			
		// END is sent only on success, so a handler sees either ERROR or END after NAME, or
		// neither when the query returned false.
		if (r && handler != null) sendMessage(handler, END, "");
		return r;		
	}

	private void sendMessage(Handler handler, int tipus, Object missatge) {
		Message m = new Message();
		m.arg1 = tipus;
		m.obj = missatge;
		handler.sendMessage(m);
	}
	
	/**
	 * Does nothing when the header is not found; otherwise the header must have non-null discount,
	 * rate and test fields, because they are used without checks.
	 */
	public void recalcularFactura(Integer factura, Integer canal, Integer exercici, Integer diari) {
		BigDecimal cent = new BigDecimal("100");
		AlbaraDAO aDAO = new AlbaraDAO(dao);

		CapFra cap = find(factura, canal, exercici, diari);
		if (cap != null) {
			List<Albara> albarans = aDAO.listFactura(factura, canal, exercici, diari);

			// The gross totals are reset so that the loop below rebuilds them from the delivery
			// notes and does not add to stored values.
			cap.setFactBrutExempta(BigDecimal.ZERO);
			cap.setFactBrut1(BigDecimal.ZERO);
			cap.setFactBrut2(BigDecimal.ZERO);
			cap.setFactBrut3(BigDecimal.ZERO);
			for (Albara albara : albarans) {
				// Tax type 0 adds to the exempt gross and 1 to 3 to the matching rate slot; any
				// other type is ignored.
				switch(albara.getDealTipusIva()) {
					case 0:
						cap.setFactBrutExempta(cap.getFactBrutExempta().add(albara.getDealImport()));
						break;
					case 1:
						cap.setFactBrut1(cap.getFactBrut1().add(albara.getDealImport()));
						break;
					case 2:
						cap.setFactBrut2(cap.getFactBrut2().add(albara.getDealImport()));
						break;
					case 3:
						cap.setFactBrut3(cap.getFactBrut3().add(albara.getDealImport()));
						break;
				}			
			}
			// Under test codes N, C and E, all gross moves into the exempt bucket, so no rate base
			// or tax is computed.
			if (cap.getFactTestIva().equals("N") || cap.getFactTestIva().equals("C") || cap.getFactTestIva().equals("E")) {
				cap.setFactBrutExempta(cap.getFactBrutExempta().add(cap.getFactBrut1()).add(cap.getFactBrut2()).add(cap.getFactBrut3()));
				cap.setFactBrut1(BigDecimal.ZERO);
				cap.setFactBrut2(BigDecimal.ZERO);
				cap.setFactBrut3(BigDecimal.ZERO);
			}
			
			// Bases imposables
			cap.setFactBaseExempta(round(cap.getFactBrutExempta().multiply(cent.subtract(cap.getFactDteC()).divide(cent))
					.multiply(cent.subtract(cap.getFactDtePP()).divide(cent)), 2));
			// Each base applies the commercial discount and then the prompt-payment discount:
			// gross 100, DteC 10 and DtePP 2 give 100 × 0.90 × 0.98 = 88.2. Division by 100 always
			// terminates, so BigDecimal.divide needs no MathContext here.
			cap.setFactBase1(round(cap.getFactBrut1().multiply(cent.subtract(cap.getFactDteC()).divide(cent))
					.multiply(cent.subtract(cap.getFactDtePP()).divide(cent)), 2));
			cap.setFactBase2(round(cap.getFactBrut2().multiply(cent.subtract(cap.getFactDteC()).divide(cent))
					.multiply(cent.subtract(cap.getFactDtePP()).divide(cent)), 2));
			cap.setFactBase3(round(cap.getFactBrut3().multiply(cent.subtract(cap.getFactDteC()).divide(cent))
					.multiply(cent.subtract(cap.getFactDtePP()).divide(cent)), 2));
			
			// Imports
			BigDecimal brut = cap.getFactBrutExempta().add(cap.getFactBrut1()).add(cap.getFactBrut2()).add(cap.getFactBrut3());
			// The commercial discount is taken on the whole gross, and the prompt-payment discount
			// on what remains: gross 100 at 10% gives 10, then 90 × 2% gives 1.8.
			cap.setFactImportDteC(round(brut.multiply(cap.getFactDteC().divide(cent)), 2));
			cap.setFactImportDtePP(round(brut.subtract(cap.getFactImportDteC()).multiply(cap.getFactDtePP().divide(cent)), 2));
			// Tax amounts are recomputed only for these test codes; otherwise the tax and
			// surcharge fields keep the values loaded from the row.
			if (cap.getFactTestIva().equals("S") || cap.getFactTestIva().equals("0") || cap.getFactTestIva().equals("1") 
					|| cap.getFactTestIva().equals("2") || cap.getFactTestIva().equals("3")) {
				cap.setFactImportIva1(round(cap.getFactBase1().multiply(cap.getFactPIva1().divide(cent)), 2));
				cap.setFactImportIva2(round(cap.getFactBase2().multiply(cap.getFactPIva2().divide(cent)), 2));
				cap.setFactImportIva3(round(cap.getFactBase3().multiply(cap.getFactPIva3().divide(cent)), 2));
				// Surcharge is recomputed only when the surcharge test is "S".
				if (cap.getFactTestRecarrec().equals("S")) {
					cap.setFactImportRecarrec1(round(cap.getFactBase1().multiply(cap.getFactPRec1().divide(cent)), 2));
					cap.setFactImportRecarrec2(round(cap.getFactBase2().multiply(cap.getFactPRec2().divide(cent)), 2));
					cap.setFactImportRecarrec3(round(cap.getFactBase3().multiply(cap.getFactPRec3().divide(cent)), 2));
				}
			}
			// The total is the sum of already rounded bases, taxes and surcharges and is not
			// rounded again.
			cap.setFactTotal(cap.getFactBase1().add(cap.getFactBase2()).add(cap.getFactBase3()).add(cap.getFactBaseExempta())
					.add(cap.getFactImportIva1()).add(cap.getFactImportIva2()).add(cap.getFactImportIva3())
					.add(cap.getFactImportRecarrec1()).add(cap.getFactImportRecarrec2()).add(cap.getFactImportRecarrec3()));
			
			// Persistim els canvis
			update(cap);
			// The header's new total is passed to the invoice record through FacturaDAO after the
			// header row is saved.
			FacturaDAO facDAO = new FacturaDAO(dao);
			facDAO.canviarImport(factura, canal, exercici, diari, cap.getFactTotal());
		}
		
	}

	/**
	 * Rounds half away from zero by adding or subtracting half a unit of the last kept place and
	 * then truncating. With scale 0, 2.5 becomes 3.0 and then 3, and -2.5 becomes -3; zero takes
	 * the subtract branch and still truncates to 0. The work is done on a double, and the result
	 * is built from a double.
	 */
	public static BigDecimal round(BigDecimal bdin, int scale) {
        BigDecimal bdout;
        double d;
        d=(bdin.doubleValue());
        long l;
        if (d>0.0) {    
            d=(d+ 5.0/(Math.pow(10.0, scale+1)));
        } else {
            d=(d- 5.0/(Math.pow(10.0, scale+1)));
        }

        // The cast to long truncates toward zero; together with the signed half-unit offset this
        // gives the rounding described above.
        l=(long)(d * Math.pow(10.0, scale));   
        bdout=( new BigDecimal(l/Math.pow(10.0, scale)));    
        return bdout;
    }

}
