/*
 * Plain value holder for one row of the local Historic table, with one field and getter/setter
 * pair per column, no validation and no defaults, so every field starts null.
 */
package com.calrotec.sysven.model;

import java.math.BigDecimal;

public class Historic {
	private Integer codiClient;
	private String  codiArticle;
	/**
	 * Date as text; the sync fills it as eight-digit yyyymmdd, which sorts chronologically as a
	 * string.
	 */
	private String  data;
	private BigDecimal  caixes;
	private BigDecimal  peces;
	private BigDecimal  unitats;
	/**
	 * Filled from ARTI_MESURA of the article in the history sync.
	 */
	private Integer mesura;
	private BigDecimal preu;

	public Integer getCodiClient() {
		return codiClient;
	}

	public void setCodiClient(Integer codiClient) {
		this.codiClient = codiClient;
	}

	public String getCodiArticle() {
		return codiArticle;
	}

	public void setCodiArticle(String codiArticle) {
		this.codiArticle = codiArticle;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public BigDecimal getCaixes() {
		return caixes;
	}

	public void setCaixes(BigDecimal caixes) {
		this.caixes = caixes;
	}

	public BigDecimal getPeces() {
		return peces;
	}

	public void setPeces(BigDecimal peces) {
		this.peces = peces;
	}

	public BigDecimal getUnitats() {
		return unitats;
	}

	public void setUnitats(BigDecimal unitats) {
		this.unitats = unitats;
	}

	public Integer getMesura() {
		return mesura;
	}

	public void setMesura(Integer mesura) {
		this.mesura = mesura;
	}

	public BigDecimal getPreu() {
		return preu;
	}

	public void setPreu(BigDecimal preu) {
		this.preu = preu;
	}
}
