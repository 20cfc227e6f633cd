/*
 * Holds one sales order's header fields as a serializable bean and derives the order total from
 * its lines. Unlike Cobrament and ClientPlantilla it has no constructor or populate method, so
 * every field stays null until a setter runs. getTotalComanda asks LiniaComandaDAO for a cursor
 * over the lines of codiComanda and adds their importLinia values, and getFmtTotalComanda formats
 * that sum for display.
 */
package com.calrotec.sysven.model;

import android.database.Cursor;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;

public class Comanda implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private Integer codiComanda;
	private String data;
	private Integer codiClient;	
	private String canal;
	private BigDecimal dpi;	
	private BigDecimal importComanda;
	private Integer formaPagament;
	private String historic;
	private String observacions;
	private Integer linies;
	
	public Integer getCodiComanda() {
		return codiComanda;
	}
	
	public void setCodiComanda(Integer codiComanda) {
		this.codiComanda = codiComanda;
	}
	
	public String getData() {
		return data;
	}
	
	public void setData(String data) {
		this.data = data;
	}
	
	public Integer getCodiClient() {
		return codiClient;
	}
	
	public void setCodiClient(Integer codiClient) {
		this.codiClient = codiClient;
	}
	
	public String getCanal() {
		return canal;
	}
	
	public void setCanal(String canal) {
		this.canal = canal;
	}

	public BigDecimal getDpi() {
		return dpi;
	}
	
	public void setDpi(BigDecimal dpi) {
		this.dpi = dpi;
	}	
	
	public BigDecimal getImportComanda() {
		return importComanda;
	}
	
	public void setImportComanda(BigDecimal importComanda) {
		this.importComanda = importComanda;
	}
	
	public Integer getFormaPagament() {
		return formaPagament;
	}
	
	public void setFormaPagament(Integer formaPagament) {
		this.formaPagament = formaPagament;
	}
	
	public String getHistoric() {
		return historic;
	}
	
	public void setHistoric(String historic) {
		this.historic = historic;
	}
	
	public String getObservacions() {
		return observacions;
	}
	
	public void setObservacions(String observacions) {
		this.observacions = observacions;
	}
	
	public Integer getLinies() {
		return linies;
	}
	
	public void setLinies(Integer linies) {
		// Sums importLinia over the order's lines, e.g. lines of 12.50 and 7.25 give 19.75.
		// codiComanda must be set first because it selects the lines, and the cursor must expose
		// an importLinia column.
		this.linies = linies;
	}

	public double getTotalComanda(DAO dao) {
		double total = 0.0d;
				
		LiniaComandaDAO liniaComandaDao = new LiniaComandaDAO(dao);
		Cursor cursor = liniaComandaDao.list(this.codiComanda);
		
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			Double importLinia = cursor.getDouble(cursor.getColumnIndex("importLinia"));
			if (importLinia != null) {
				total += importLinia;
			}
			cursor.moveToNext();
		}		
		
		return total;
	}

	public String getFmtTotalComanda(DAO dao) {
		// The euro sign is a literal suffix in the pattern, so 1234.5 formats as 1,234.50€ when
		// the default locale groups with commas.
		return (new DecimalFormat("#,##0.00€")).format(getTotalComanda(dao));
	}	
	
}
