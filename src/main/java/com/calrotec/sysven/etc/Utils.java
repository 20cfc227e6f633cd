/*
 * Works out tariff exceptions for a sale line, and adds small number, date and dialog helpers. All
 * exception state lives in static fields, so calls must come in order. cetObrirExcepcions sets the
 * tariff and date and finds which exception kinds exist. cetCalcularExcepcions opens a ranked
 * cursor for one article. cetObtenirPreuExcepcions turns the best row into a price, discount and
 * warning. cetTancarExcepcions releases the cursor. Because the state is static, one client and
 * article is worked on at a time.
 */
package com.calrotec.sysven.etc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrotec.sysven.model.DAO;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Utils {

	/**
	 * The flags stay null until cetObrirExcepcions runs, so any method that unboxes them needs
	 * that call first.
	 */
	private static Boolean 	cetHiHaExcepcioGlobal;
	private static Boolean 	cetHiHaExcepcioClient;
	private static Boolean	cetHiHaTipusTros;
	private static Boolean	cetHiHaEscalats;
	private static Boolean	cetHiHaEscalatsArticle;
	private static Boolean 	cetHiHaExcepcioArticle;
	private static String 	cetCodiTarifa;
	private static String 	cetTipusTarifa;
	/**
	 * Shared by cetCalcularExcepcions, which opens it, cetObtenirPreuExcepcions, which reads it,
	 * and cetTancarExcepcions, which closes it.
	 */
	private static Cursor	cetCursor;
	/**
	 * Bound as the delivery date against both the header and the detail validity ranges.
	 */
	private static String	cetDataAlbara;
	
	/**
	 * Returns an empty string when neither flag is set, so callers only append it after checking
	 * that one of them is true.
	 */
	public static String cetComposarWhere(String prefix) {
		
		String where1 = "";
		// Quotes inside the tariff code are doubled so they cannot close the SQL literal
		String codiTarifa = cetCodiTarifa == null ? null : cetCodiTarifa.replace("\"", "\"\"");
		// The type is only ever "C" or "N", as set in cetObrirExcepcions, so it is inlined without
		// quoting.
		String campTarifaClient = "(" + prefix + "_TARIFA=\"" + codiTarifa + "\" AND " + prefix + "_TIPUS=\"" + cetTipusTarifa + "\")";
		String campTarifaGeneral = "(" + prefix + "_TARIFA=\"GENERAL\"         AND " + prefix + "_TIPUS=\"G\")";
				
		// With both flags set, client rows and general rows both match; the later ORDER BY ORDRE1
		// ranks the client rows first.
		if (cetHiHaExcepcioGlobal && cetHiHaExcepcioClient) where1 = "(" + campTarifaClient + " OR " + campTarifaGeneral + ")";
		else if (cetHiHaExcepcioClient) where1 = campTarifaClient;
			else if (cetHiHaExcepcioGlobal) where1 = campTarifaGeneral;
		
		return where1;		
	}
		
	/**
	 * For example, client 42 with a blank tariff gives code "42" and type "C", while tariff " T1 "
	 * gives code "T1" and type "N".
	 */
	public static void cetObrirExcepcions(DAO dao, Integer codiClient, String codiTarifa, String dataAlbara) {
				
		String sSQL;
		Cursor cursor;
		
		// Without a named tariff the client code itself is used as tariff
		if (codiTarifa.trim().equals("")) {
			cetTipusTarifa = "C"; cetCodiTarifa = codiClient.toString(); }
		else {
			cetTipusTarifa = "N"; cetCodiTarifa = codiTarifa.trim();	}
		cetDataAlbara = dataAlbara;
		
		
		// All flags are reset so that nothing from a previous client or article survives.
		cetHiHaExcepcioGlobal		= false;
		cetHiHaExcepcioClient 		= false; 
		cetHiHaTipusTros 			= false;
		cetHiHaEscalats 			= false;
		cetHiHaExcepcioArticle 		= false;
		setCetHiHaEscalatsArticle(false);
		
		
		SQLiteDatabase db = dao.getReadableDatabase();
		
		sSQL  = "SELECT TARI_TIPUS  FROM EXCEPCIONSTARIFES";
		sSQL += " WHERE ((TARI_TARIFA=?   AND TARI_TIPUS=?)";
		sSQL += "    OR  (TARI_TARIFA=\"GENERAL\" AND TARI_TIPUS=\"G\"))";
		// An empty start or end date leaves that side of the validity range open.
		sSQL += "   AND (TARI_DATAINICI<=? OR TARI_DATAINICI = \"\")";
		sSQL += "   AND (TARI_DATAFI   >=? OR TARI_DATAFI    = \"\")";
		
		cursor = db.rawQuery(sSQL, new String[] { cetCodiTarifa, cetTipusTarifa, cetDataAlbara, cetDataAlbara }); 
		
		for (cursor.moveToFirst(); cursor.isAfterLast() == false; cursor.moveToNext()) {
			// One header row can set the global flag, the client flag or neither. A row of another
			// type sets none.
			if (cursor.getString(cursor.getColumnIndex("TARI_TIPUS")).equals("G")) 			cetHiHaExcepcioGlobal = true;
			if (cursor.getString(cursor.getColumnIndex("TARI_TIPUS")).equals(cetTipusTarifa))	cetHiHaExcepcioClient = true;
		}
		cursor.close();
		
		
		// These existence checks run once per client. They let cetCalcularExcepcions skip the
		// prefix clauses and the scale join when no such rows exist.
		if (cetHiHaExcepcioGlobal || cetHiHaExcepcioClient) {
			sSQL  = "SELECT DETA_TESTTIPUS" + " FROM DETALLEXCEPCIONSTARIFES WHERE ";
			sSQL += cetComposarWhere("DETA");
			sSQL += "   AND DETA_TESTTIPUS=\"T\"";
			sSQL += " LIMIT 1";
			cursor = db.rawQuery(sSQL, null);
			if (cursor.moveToFirst()) cetHiHaTipusTros = true;
			cursor.close();
		}
		
		
		if (cetHiHaExcepcioGlobal || cetHiHaExcepcioClient) {
			sSQL  = "SELECT ESTA_TIPUS  FROM ESCALATEXCEPCIONSTARIFES WHERE ";
			sSQL += cetComposarWhere("ESTA");
			sSQL += " LIMIT 1";
			
			cursor = db.rawQuery(sSQL, null); 
			if (cursor.moveToFirst()) cetHiHaEscalats = true;
			cursor.close();
		}
			
	}
	
	public static void cetTancarExcepcions() {
		try {
			cetCursor.close();
		} catch (Exception e) { }
	}
	
	public static void cetCalcularExcepcions(DAO dao, String producte, String familia, String subfamilia, String categoria) {
		
		String sSQL = "";
		// The assignment yields false, so both article flags are cleared in one statement.
		setCetHiHaEscalatsArticle(cetHiHaExcepcioArticle = false);		
		
		SQLiteDatabase db = dao.getReadableDatabase();
		 	
	    if (cetHiHaExcepcioGlobal || cetHiHaExcepcioClient) {
	        
	        sSQL  = "SELECT DETA_DETALL, DETA_TIPUS, DETA_TARIFA,";
	        // ORDRE1 puts the client's own rows (1) before general ones (2).
	        sSQL += "       CASE DETA_TIPUS WHEN \"G\" THEN 2 ELSE 1 END AS ORDRE1,"; 
	        // ORDRE2 ranks how specific a match is: A (the product itself) first, then T (product
	        // prefix), S, G, F, and last E (rows with an empty product).
	        sSQL += "       CASE DETA_TESTTIPUS WHEN \"A\" THEN 1 WHEN \"T\" THEN 2";
	        sSQL += "                           WHEN \"S\" THEN 3 WHEN \"G\" THEN 4";
	        sSQL += "                           WHEN \"F\" THEN 5 WHEN \"E\" THEN 6 END AS ORDRE2,";
	        sSQL += "       DETA_PREU, DETA_TIPUSDTE1, DETA_DTE, DETA_PREUFIX,  DETA_INCREMENT, DETA_AVIS";
	        if (cetHiHaEscalats) sSQL += "    ,ESTA_ESCALAT, ESTA_PREU, ESTA_TIPUSDTE1, ESTA_DTE, ESTA_PREUFIX, ESTA_INCREMENT, ESTA_QUANTITAT";
	        sSQL += "  FROM DETALLEXCEPCIONSTARIFES ";
	        if (cetHiHaEscalats) {
	        	  sSQL += "    LEFT JOIN ESCALATEXCEPCIONSTARIFES ON";
	        	  sSQL += "    (ESTA_TARIFA=DETA_TARIFA AND ESTA_TIPUS=DETA_TIPUS AND ESTA_DETALL=DETA_DETALL)";
	        }
	        sSQL += "WHERE " + cetComposarWhere("DETA");
	        sSQL += "  AND (";
	        sSQL += "        (DETA_TESTTIPUS=\"E\" AND DETA_PRODUCTE=\"\") OR";
	        sSQL += "        (DETA_TESTTIPUS=\"S\" AND DETA_PRODUCTE=?) OR";
	        sSQL += "        (DETA_TESTTIPUS=\"G\" AND DETA_PRODUCTE=?) OR";
	        sSQL += "        (DETA_TESTTIPUS=\"F\" AND DETA_PRODUCTE=?) OR"; 
	        // For product "ABC", cetHiHaTipusTros adds T clauses for "A", "AB" and "ABC". An empty
	        // product adds none.
	        int len = producte.length();
	        // Every prefix of the product code can match a "T" (tros) exception
			if (cetHiHaTipusTros) for (int i = 1; i <= len; i++)
	    		                      sSQL += "   (DETA_TESTTIPUS=\"T\" AND DETA_PRODUCTE=\"" + producte.substring(0, i).replace("\"", "\"\"") + "\") OR"; 	
	        sSQL +=  "        (DETA_TESTTIPUS=\"A\" AND DETA_PRODUCTE=?)";
	        sSQL +=  "       )";
	        sSQL +=  "  AND (DETA_DATAINICI <=? OR DETA_DATAINICI = \"\")";
	        sSQL +=  "  AND (DETA_DATAFI    >=? OR DETA_DATAFI    = \"\")";
	        
	        // DETA_PRODUCTE DESC puts the longest matching prefix first, since "ABC" sorts after
	        // "AB".
	        sSQL += "ORDER BY ORDRE1 ASC, ORDRE2 ASC, DETA_PRODUCTE DESC";
	        // Within a detail, the highest quantity step comes first. The first step the quantity
	        // reaches is therefore the largest that applies.
	        if (cetHiHaEscalats) sSQL += "      ,ESTA_QUANTITAT DESC";


	        // The parameters line up with the placeholders in order: S with categoria, G with
	        // subfamilia, F with familia, A with producte, then the date twice.
	        cetCursor = db.rawQuery(sSQL, new String[] { categoria, subfamilia, familia, producte, cetDataAlbara, cetDataAlbara });
	        
	        if (cetCursor.moveToFirst()) {
	        	
	        	cetHiHaExcepcioArticle = true;
	        	
	        	// A row has a scale only when the LEFT JOIN found one, which shows as a non-null
	        	// ESTA_ESCALAT.
	        	if (cetHiHaEscalats) {
	        		do {
		            	if (!cetCursor.isNull(cetCursor.getColumnIndex("ESTA_ESCALAT"))) {
		            		setCetHiHaEscalatsArticle(true);
		            	}		
		            } while (cetCursor.moveToNext());
	        		
	        		// After the scan, the cursor is reopened with the same query and arguments and
	        		// put back on its first row.
	        		cetCursor.close();
	        		cetCursor = db.rawQuery(sSQL, new String[] { categoria, subfamilia, familia, producte, cetDataAlbara, cetDataAlbara });
	        		cetCursor.moveToFirst();
	        	}
	        	
	        	
	        }	
	    }
			
	}
	
	public static void cetObtenirPreuExcepcions(MutableDouble preu,
												MutableInteger tipusDte,
												MutableDouble dte, 
												MutableString avis,
												String tarifa, 
												Double quantitat,
												Double preu1,
												Double preu2,
												Double preu3,
												Double preu7,
												Double preu8,
												Double preu4,
												Double preu5,
												Double dteCalculat,
												Integer deci) {
		
		Double preuEscalat = 0.0;
		String preuAplicar = "";
		Double dteAplicar  = 0.0;
		Integer tipusDteAplicar = 0;
		Double increment = 0.0;
		Integer ordre1Aplicar = 0;
		String avisAplicar = "";
		Boolean bEscalat, bFiDetall, exc = false;
		
		
		bEscalat = false;
		// Without a matching article row, exc stays false and only the client tariff and
		// dteCalculat decide the result.
		if (cetHiHaExcepcioArticle) {
			// Each call reads from the best-ranked row; the scale walk of a previous call leaves the cursor past it
			cetCursor.moveToFirst();
			avisAplicar   = cetCursor.getString(cetCursor.getColumnIndex("DETA_AVIS")).trim();
        	preuAplicar   = cetCursor.getString(cetCursor.getColumnIndex("DETA_PREU"));
        	preuEscalat   = cetCursor.getDouble(cetCursor.getColumnIndex("DETA_PREUFIX"));
        	dteAplicar    = cetCursor.getDouble(cetCursor.getColumnIndex("DETA_DTE"));
        	tipusDteAplicar = cetCursor.getInt(cetCursor.getColumnIndex("DETA_TIPUSDTE1"));
        	increment     = cetCursor.getDouble(cetCursor.getColumnIndex("DETA_INCREMENT"));
        	ordre1Aplicar = 1;
			if (cetCursor.getString(cetCursor.getColumnIndex("ORDRE1")).equals("2")) {
				ordre1Aplicar = 2;
			}
			exc = true;
			
			// Example: steps 100, 50 and 10 with quantity 60. The 100 row fails, the 50 row
			// applies and ends the walk.
			if (getCetHiHaEscalatsArticle()) {
				
				int detall = cetCursor.getInt(cetCursor.getColumnIndex("DETA_DETALL"));
				bFiDetall = false;
				
				// Walk the scaled rows of the same detail until one applies to the quantity
				do {
					// The walk also stops when the rows move on to another detail, so only scales
					// of the best detail are used.
					if (cetCursor.getInt(cetCursor.getColumnIndex("DETA_DETALL")) != detall)
						bFiDetall = true;
					else if (!cetCursor.isNull  (cetCursor.getColumnIndex("ESTA_ESCALAT")))
							if (quantitat >= cetCursor.getDouble (cetCursor.getColumnIndex("ESTA_QUANTITAT"))) {
								preuAplicar = cetCursor.getString (cetCursor.getColumnIndex("ESTA_PREU"));
								preuEscalat = cetCursor.getDouble (cetCursor.getColumnIndex("ESTA_PREUFIX"));
								dteAplicar  = cetCursor.getDouble (cetCursor.getColumnIndex("ESTA_DTE"));
								tipusDteAplicar = cetCursor.getInt(cetCursor.getColumnIndex("ESTA_TIPUSDTE1"));
								increment   = cetCursor.getDouble (cetCursor.getColumnIndex("ESTA_INCREMENT"));
								
								bEscalat = true;
								if (cetCursor.getString(cetCursor.getColumnIndex("ORDRE1")).equals("2")) ordre1Aplicar = 2;
							}
				} while (cetCursor.moveToNext() && !bEscalat && !bFiDetall);
				
			}
			
		}
		
		// Outputs are cleared first, so a tariff with no price column leaves the price at 0.
		preu.setVal(0.0);
		dte.setVal(0.0); tipusDte.setVal(0); 
		avis.setVal("");
		
		Integer newPreu;
		if (!exc) {
			// Client tariffs 4 and 5 use prices 7 and 8
			try {
				// For example, tariff "2" gives price 2, "5" gives price 8, and a non-numeric
				// tariff gives 0, which picks no price.
				newPreu = (Integer.valueOf(tarifa) > 3 ? Integer.valueOf(tarifa)+3 : Integer.valueOf(tarifa)); 
			} catch (Exception e) {
				newPreu = 0; 
			}
		} else {
			try {
				newPreu = Integer.valueOf(preuAplicar);
			} catch (Exception e) {
				newPreu = 0;
			}
			// Only 1 to 5 name a price column. Anything else falls back to the client's tariff,
			// mapped as without exceptions (4 and 5 use prices 7 and 8).
			if (newPreu < 1 || newPreu > 5) {
				try {
					newPreu = (Integer.valueOf(tarifa) > 3 ? Integer.valueOf(tarifa)+3 : Integer.valueOf(tarifa)); 
				} catch (Exception e) {
					newPreu = 0; 
				}
			}
		}
		

		if (newPreu.equals(1)) preu.setVal(preu1); 
	            	
		if (newPreu.equals(2)) preu.setVal(preu2); 	       
		
		if (newPreu.equals(3)) preu.setVal(preu3); 	       
		
		if (newPreu.equals(4)) preu.setVal(preu4); 	
		
		if (newPreu.equals(5)) preu.setVal(preu5);
		
		if (newPreu.equals(7)) preu.setVal(preu7); 	 	
		
		if (newPreu.equals(8)) preu.setVal(preu8); 	       
		
		
		// A non-zero fixed price wins over the chosen price column.
		if (exc) if(!preuEscalat.equals(0.0))preu.setVal(preuEscalat);
		
		// A general row with zero discount leaves the discount untouched. A client row always sets
		// its discount, even when it is zero.
		if (exc) if((ordre1Aplicar!=2) || (dteAplicar!=0.0)) {
			dte.setVal(dteAplicar);
			tipusDte.setVal(tipusDteAplicar);      				
		}
		
		// The precomputed discount only fills in when no exception discount remains, and it then
		// uses discount type 1.
		if (dteCalculat != 0 && dte.getVal().equals(0.0)) {
			dte.setVal(dteCalculat);
			tipusDte.setVal(1);
		}
		
		if (exc) if (increment != 0) {
			// The increment is a percentage. Price 10 with increment 5 and 2 decimals gives 10.5.
			preu.setVal(Utils.round(preu.getVal() + preu.getVal() * (increment/100), deci));
		}
	
		if (exc) avis.setVal(avisAplicar);
		
		
	}
	
	/**
	 * Adds half a unit in the last place, then truncates through a long cast. For example, 1.237
	 * at 2 decimals gives 1.24, and -1.237 gives -1.24.
	 */
	public static Double round(Double quantitatRebuda, int decimals) {
		double quantitat = quantitatRebuda;
		Double cent = Math.pow(10, decimals);
		if (quantitat > 0) quantitat = ((long)((quantitat+0.5f/cent)*cent))/cent;
		else 			   quantitat = ((long)((quantitat-0.5f/cent)*cent))/cent;
		return quantitat;
	}

	/**
	 * The separators are fixed whatever the device locale. For example, "#,##0.00" with 1234.5
	 * gives "1,234.50".
	 */
	public static String format(String patro, Double numero) { 
		java.text.DecimalFormatSymbols customSymbols = new java.text.DecimalFormatSymbols();
		customSymbols.setDecimalSeparator('.');
		customSymbols.setGroupingSeparator(',');
		DecimalFormat df1 = new DecimalFormat(patro, customSymbols);
		return df1.format(numero);
	}
	
	/**
	 * Turns "yyyyMMdd" into "dd-MM-yyyy". Null or any length other than 8 is returned unchanged.
	 */
	public static String formatData(String dataAAAAMMDD) {
		if (dataAAAAMMDD != null && dataAAAAMMDD.length() == 8)
			return dataAAAAMMDD.substring(6) + "-" + dataAAAAMMDD.substring(4, 6) + "-" + dataAAAAMMDD.substring(0, 4);
		else 
			return dataAAAAMMDD;
	}

	/**
	 * Shows a dialog with one neutral OK button that just dismisses it.
	 */
	public static void alert(Context context, String titol, String missatge) {
		AlertDialog dialeg = new AlertDialog.Builder(context).create();
		dialeg.setTitle    (titol);
		dialeg.setMessage  (missatge);
		dialeg.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			} });
		dialeg.show();
	}

	/**
	 * Same as the string version, but title and message are resource ids resolved through the
	 * context.
	 */
	public static void alert(Context context, int titol, int missatge) {
		AlertDialog dialeg = new AlertDialog.Builder(context).create();
		dialeg.setTitle    (context.getText(titol));
		dialeg.setMessage  (context.getText(missatge));
		dialeg.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			} });
		dialeg.show();
	}

	/**
	 * Formats the device's current time with the given SimpleDateFormat pattern in the default
	 * locale.
	 */
	public static String avui(String format) {
    	SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(Calendar.getInstance().getTime());
	}

	/**
	 * Uses the same half-up truncation as the Double version, worked in double precision.
	 */
	public static BigDecimal round(BigDecimal quantitatRebuda, int decimals) {
		double quantitat = quantitatRebuda.doubleValue();
		double cent = Math.pow(10, decimals);
		if (quantitat > 0) quantitat = ((long)((quantitat+0.5f/cent)*cent))/cent;
		else 			   quantitat = ((long)((quantitat-0.5f/cent)*cent))/cent;
		return new BigDecimal(quantitat);
	}

	public static Boolean getCetHiHaEscalatsArticle() {
		return cetHiHaEscalatsArticle;
	}

	/**
	 * Private, so only the exception methods of this class can change the flag.
	 */
	private static void setCetHiHaEscalatsArticle(Boolean cetHiHaEscalatsArticle) {
		Utils.cetHiHaEscalatsArticle = cetHiHaEscalatsArticle;
	}
	
}
