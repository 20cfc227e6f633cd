/*
 * Represents one payment recorded on the device against an invoice, identified by invoice id and
 * line number, and maps it to and from a local SQLite table. CREATE_TABLE and DROP_TABLE hold the
 * table's DDL. The ID_COL_ constants are the column positions that populate(Cursor) reads, so they
 * hold only for queries that return the columns in declaration order, such as SELECT *.
 * getContentValues builds the row used for inserts and updates.
 */
package com.calrotec.sysven.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.json.JSONObject;

public class Cobrament implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public static final String TABLE_NAME = "Cobraments";
	
	public static final String COL_IDFACTURA = "IDFACTURA";
	public static final String COL_LINIA = "LINIA";
	public static final String COL_TIPUS = "TIPUS";
	public static final String COL_IMPORTCOBRAT = "IMPORTCOBRAT";
	public static final String COL_OBSERVACIONS = "OBSERVACIONS";
	/**
	 * The amount column is declared DECIMAL, which SQLite stores with numeric affinity, and the
	 * amount is written and read as a double.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
		+ COL_IDFACTURA + " INTEGER, "
		+ COL_LINIA + " INTEGER, "
		+ COL_TIPUS + " TEXT, "
		+ COL_IMPORTCOBRAT + " DECIMAL, "
		+ COL_OBSERVACIONS + " TEXT"
		+ ")";
	public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;	
	
	public static final int ID_COL_IDFACTURA = 0;
	public static final int ID_COL_LINIA = 1;
	public static final int ID_COL_TIPUS = 2;
	public static final int ID_COL_IMPORTCOBRAT = 3;
	public static final int ID_COL_OBSERVACIONS = 4;
	
	private Integer idFactura;
	private Integer linia;
	private String tipus;
	private BigDecimal importCobrat;
	private String observacions;
	
	public Cobrament() {
		super();
		
		setIdFactura(null);
		setLinia(null);
		setTipus(null);
		setImportCobrat(null);
		setObservacions(null);
	}
	
	public Integer getIdFactura() {
		return idFactura;
	}

	public void setIdFactura(Integer idFactura) {
		this.idFactura = idFactura;
	}

	public Integer getLinia() {
		return linia;
	}

	public void setLinia(Integer linia) {
		this.linia = linia;
	}

	public String getTipus() {
		return tipus;
	}

	public void setTipus(String tipus) {
		this.tipus = tipus;
	}

	public BigDecimal getImportCobrat() {
		return importCobrat;
	}

	/**
	 * Uses two decimals with grouping, e.g. 1234.5 becomes 1,234.50 when the default locale groups
	 * with commas and uses a decimal point, and the separators follow the default locale.
	 */
	public String getFmtImportCobrat() {
		return (new DecimalFormat("#,##0.00")).format(importCobrat);
	}	
	
	public void setImportCobrat(BigDecimal importCobrat) {
		this.importCobrat = importCobrat;
	}

	public String getObservacions() {
		return observacions;
	}

	public void setObservacions(String observacions) {
		this.observacions = observacions;
	}

	public void populate(JSONObject jsonObject) {
		
	}
	
	public void populate(Cursor cursor) {
		setIdFactura(cursor.getInt(Cobrament.ID_COL_IDFACTURA));
		setLinia(cursor.getInt(Cobrament.ID_COL_LINIA));
		setTipus(cursor.getString(Cobrament.ID_COL_TIPUS));
		// The double goes through new BigDecimal(double), which keeps its exact binary value
		// rather than a rounded decimal.
		setImportCobrat(new BigDecimal(cursor.getDouble(Cobrament.ID_COL_IMPORTCOBRAT)));
		setObservacions(cursor.getString(Cobrament.ID_COL_OBSERVACIONS));
	}	
	
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(COL_IDFACTURA, getIdFactura());
		values.put(COL_LINIA, getLinia());
		values.put(COL_TIPUS, getTipus());
		// A null amount is stored as SQL NULL explicitly because doubleValue cannot be called on
		// null, while the other columns pass their values straight to put.
		if (getImportCobrat()!=null) {
			values.put(COL_IMPORTCOBRAT, getImportCobrat().doubleValue());
		} else {
			values.putNull(COL_IMPORTCOBRAT);
		}		
		values.put(COL_OBSERVACIONS, getObservacions());
		return values;
	}	
		
}
