/*
 * Holds one article row as a plain mutable object whose fields match, by name, the columns of the
 * local table that ArticleDAO creates. ArticleDAO.find fills it from a cursor in one chained
 * expression, which works because every setter returns the same instance. Nothing is validated or
 * computed here. Each field starts as null and keeps whatever reference a setter last stored, null
 * included.
 */
package com.calrotec.sysven.model;

import java.math.BigDecimal;

public class Article {

	/**
	 * Key of the local table (PRIMARY KEY codiArticle), so find returns at most one Article for a
	 * given value.
	 */
	private String        codiArticle  ;
	private String        descripcio   ;
	/**
	 * The five preu and five preuIva fields come back from a REAL column as a double wrapped in
	 * BigDecimal. They carry the exact binary value of that double, so 1.1 reads back as
	 * 1.100000000000000088817841970012523233890533447265625 rather than 1.1.
	 */
	private BigDecimal    preu1        ;
	private BigDecimal    preu2        ;
	private BigDecimal    preu3        ;
	private BigDecimal    preu4        ;
	private BigDecimal    preu5        ;
	private BigDecimal    preuIva1     ;
	private BigDecimal    preuIva2     ;
	private BigDecimal    preuIva3     ;
	private BigDecimal    preuIva4     ;
	private BigDecimal    preuIva5     ;
	/**
	 * When the server sends no value, sync stores 0 here. Otherwise sync truncates the server's
	 * number to an int, so 12.9 becomes 12.
	 */
	private Integer       unitatsCaixa ;
	/**
	 * Like the prices, dte, pmp and ultimPreuCost are read back as BigDecimal built from a double,
	 * with the same binary expansion.
	 */
	private BigDecimal    dte          ;
	private BigDecimal    pmp          ;
	private BigDecimal    ultimPreuCost;
	private String        familia      ;
	private String        grup         ;
	private String        subgrup      ;
	private String        preuCanviat  ;
	/**
	 * Code matched against Mesures.codiMesura in ArticleDAO.list; that list shows the matching
	 * Mesures description in place of this number.
	 */
	private Integer       mesura       ;
	/**
	 * sync fills this from the article's family row (FAMI_PEIXFRESC via the LEFT JOIN), not from
	 * the article row itself. It is null when the family has no match.
	 */
	private String        peixFresc    ;
	
	public String getCodiArticle() {
		return codiArticle;
	}
	
	/**
	 * Every setter follows this pattern: store the reference as given, with no null check, and
	 * return this so calls can be chained.
	 */
	public Article setCodiArticle(String codiArticle) {
		this.codiArticle = codiArticle;
		return this;
	}
	
	public String getDescripcio() {
		return descripcio;
	}
	
	public Article setDescripcio(String descripcio) {
		this.descripcio = descripcio;
		return this;
	}
	
	public BigDecimal getPreu1() {
		return preu1;
	}
	
	public Article setPreu1(BigDecimal preu1) {
		this.preu1 = preu1;
		return this;
	}
	
	public BigDecimal getPreu2() {
		return preu2;
	}
	
	public Article setPreu2(BigDecimal preu2) {
		this.preu2 = preu2;
		return this;
	}
	
	public BigDecimal getPreu3() {
		return preu3;
	}
	
	public Article setPreu3(BigDecimal preu3) {
		this.preu3 = preu3;
		return this;
	}
	
	public BigDecimal getPreu4() {
		return preu4;
	}
	
	public Article setPreu4(BigDecimal preu4) {
		this.preu4 = preu4;
		return this;
	}
	
	public BigDecimal getPreu5() {
		return preu5;
	}
	
	public Article setPreu5(BigDecimal preu5) {
		this.preu5 = preu5;
		return this;
	}
	
	public BigDecimal getPreuIva1() {
		return preuIva1;
	}
	
	public Article setPreuIva1(BigDecimal preuIva1) {
		this.preuIva1 = preuIva1;
		return this;
	}
	
	public BigDecimal getPreuIva2() {
		return preuIva2;
	}
	
	public Article setPreuIva2(BigDecimal preuIva2) {
		this.preuIva2 = preuIva2;
		return this;
	}
	
	public BigDecimal getPreuIva3() {
		return preuIva3;
	}
	
	public Article setPreuIva3(BigDecimal preuIva3) {
		this.preuIva3 = preuIva3;
		return this;
	}
	
	public BigDecimal getPreuIva4() {
		return preuIva4;
	}
	
	public Article setPreuIva4(BigDecimal preuIva4) {
		this.preuIva4 = preuIva4;
		return this;
	}
	
	public BigDecimal getPreuIva5() {
		return preuIva5;
	}
	
	public Article setPreuIva5(BigDecimal preuIva5) {
		this.preuIva5 = preuIva5;
		return this;
	}
	
	public Integer getUnitatsCaixa() {
		return unitatsCaixa;
	}
	
	public Article setUnitatsCaixa(Integer unitatsCaixa) {
		this.unitatsCaixa = unitatsCaixa;
		return this;
	}
	
	public BigDecimal getDte() {
		return dte;
	}
	
	public Article setDte(BigDecimal dte) {
		this.dte = dte;
		return this;
	}
	
	public BigDecimal getPmp() {
		return pmp;
	}
	
	public Article setPmp(BigDecimal pmp) {
		this.pmp = pmp;
		return this;
	}
	
	public BigDecimal getUltimPreuCost() {
		return ultimPreuCost;
	}
	
	public Article setUltimPreuCost(BigDecimal ultimPreuCost) {
		this.ultimPreuCost = ultimPreuCost;
		return this;
	}
	
	public String getFamilia() {
		return familia;
	}
	
	public Article setFamilia(String familia) {
		this.familia = familia;
		return this;
	}
	
	public String getGrup() {
		return grup;
	}
	
	public Article setGrup(String grup) {
		this.grup = grup;
		return this;
	}
	
	public String getSubgrup() {
		return subgrup;
	}
	
	public Article setSubgrup(String subgrup) {
		this.subgrup = subgrup;
		return this;
	}
	
	public String getPreuCanviat() {
		return preuCanviat;
	}
	
	public Article setPreuCanviat(String preuCanviat) {
		this.preuCanviat = preuCanviat;
		return this;
	}
	
	public Integer getMesura() {
		return mesura;
	}
	
	public Article setMesura(Integer mesura) {
		this.mesura = mesura;
		return this;
	}
	
	public String getPeixFresc() {
		return peixFresc;
	}
	
	public Article setPeixFresc(String peixFresc) {
		this.peixFresc = peixFresc;
		return this;
	}

}
