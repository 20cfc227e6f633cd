/*
 * Serializable record of one INSV row received through MyBridge. It holds a date-time and an accio
 * text, a representant, four Factura integers, four Albara integers plus detallAlbara, an article,
 * and four BigDecimal amounts. The constructor sets every field to an empty string, zero or
 * BigDecimal.ZERO, and populate overwrites all seventeen fields from the matching INSV_ keys of a
 * JSONObject. An instance can therefore be built empty and filled afterwards.
 */
package com.calrotec.sysven.model;

import com.calrotec.sysven.etc.MyBridge;

import java.io.Serializable;
import java.math.BigDecimal;

import org.json.JSONObject;

public class Intercanvi implements Serializable {
	/**
	 * Java serialization checks this value when reading; keeping it at 1 lets data written before
	 * a compatible field change still load.
	 */
	private static final long serialVersionUID = 1L;

	private String  dataHora;
	private Integer representant;
	private String  accio;
	private Integer anyFactura;
	private Integer canalFactura;
	private Integer diariFactura;
	private Integer factura;
	private Integer canalAlbara;
	private Integer anyAlbara;
	private Integer diariAlbara;
	private Integer albara;
	private Integer detallAlbara;
	private String  article;
	private BigDecimal  preuVenda;
	private BigDecimal  preuIvaInclos;
	private BigDecimal  quantitat;
	private BigDecimal  dtec;
	
	/**
	 * Every field gets a non-null default, so the getters return "", 0 or BigDecimal.ZERO until a
	 * setter or populate replaces them.
	 */
	public Intercanvi() {
		setDataHora("");
		setRepresentant(0);
		setAccio("");
		setAnyFactura(0);
		setCanalFactura(0);
		setDiariFactura(0);
		setFactura(0);
		setCanalAlbara(0);
		setAnyAlbara(0);
		setDiariAlbara(0);
		setAlbara(0);
		setDetallAlbara(0);
		setArticle("");
		setPreuVenda(BigDecimal.ZERO);
		setPreuIvaInclos(BigDecimal.ZERO);
		setQuantitat(BigDecimal.ZERO);
		setDtec(BigDecimal.ZERO);
	}

	public String getDataHora() {
		return dataHora;
	}

	public void setDataHora(String dataHora) {
		this.dataHora = dataHora;
	}

	public Integer getRepresentant() {
		return representant;
	}

	public void setRepresentant(Integer representant) {
		this.representant = representant;
	}

	public String getAccio() {
		return accio;
	}

	public void setAccio(String accio) {
		this.accio = accio;
	}

	public Integer getAnyFactura() {
		return anyFactura;
	}

	public void setAnyFactura(Integer anyFactura) {
		this.anyFactura = anyFactura;
	}

	public Integer getCanalFactura() {
		return canalFactura;
	}

	public void setCanalFactura(Integer canalFactura) {
		this.canalFactura = canalFactura;
	}

	public Integer getDiariFactura() {
		return diariFactura;
	}

	public void setDiariFactura(Integer diariFactura) {
		this.diariFactura = diariFactura;
	}

	public Integer getFactura() {
		return factura;
	}

	public void setFactura(Integer factura) {
		this.factura = factura;
	}

	public Integer getCanalAlbara() {
		return canalAlbara;
	}

	public void setCanalAlbara(Integer canalAlbara) {
		this.canalAlbara = canalAlbara;
	}

	public Integer getAnyAlbara() {
		return anyAlbara;
	}

	public void setAnyAlbara(Integer anyAlbara) {
		this.anyAlbara = anyAlbara;
	}

	public Integer getDiariAlbara() {
		return diariAlbara;
	}

	public void setDiariAlbara(Integer diariAlbara) {
		this.diariAlbara = diariAlbara;
	}

	public Integer getAlbara() {
		return albara;
	}

	public void setAlbara(Integer albara) {
		this.albara = albara;
	}

	public Integer getDetallAlbara() {
		return detallAlbara;
	}

	public void setDetallAlbara(Integer detallAlbara) {
		this.detallAlbara = detallAlbara;
	}

	public String getArticle() {
		return article;
	}

	public void setArticle(String article) {
		this.article = article;
	}

	public BigDecimal getPreuVenda() {
		return preuVenda;
	}

	public void setPreuVenda(BigDecimal preuVenda) {
		this.preuVenda = preuVenda;
	}

	public BigDecimal getPreuIvaInclos() {
		return preuIvaInclos;
	}

	public void setPreuIvaInclos(BigDecimal preuIvaInclos) {
		this.preuIvaInclos = preuIvaInclos;
	}

	public BigDecimal getQuantitat() {
		return quantitat;
	}

	public void setQuantitat(BigDecimal quantitat) {
		this.quantitat = quantitat;
	}

	public BigDecimal getDtec() {
		return dtec;
	}

	public void setDtec(BigDecimal dtec) {
		this.dtec = dtec;
	}

	/**
	 * Each field is read from the key INSV_ followed by its upper-case name. The key strings must
	 * match exactly, and no field depends on another, so the call order does not matter.
	 */
	public void populate(JSONObject jo) {
		setDataHora(        MyBridge.getStringNotNull( jo, "INSV_DATAHORA"       ));
    	setRepresentant(    MyBridge.getInt(           jo, "INSV_REPRESENTANT"   ));
    	setAccio(           MyBridge.getStringNotNull( jo, "INSV_ACCIO"          ));
    	setAnyFactura(      MyBridge.getInt(           jo, "INSV_ANYFACTURA"     ));
    	setCanalFactura(    MyBridge.getInt(           jo, "INSV_CANALFACTURA"   ));
    	setDiariFactura(    MyBridge.getInt(           jo, "INSV_DIARIFACTURA"   ));
    	setFactura(         MyBridge.getInt(           jo, "INSV_FACTURA"        ));
    	setCanalAlbara(     MyBridge.getInt(           jo, "INSV_CANALALBARA"    ));
    	setAnyAlbara(       MyBridge.getInt(           jo, "INSV_ANYALBARA"      ));
    	setDiariAlbara(     MyBridge.getInt(           jo, "INSV_DIARIALBARA"    ));
    	setAlbara(          MyBridge.getInt(           jo, "INSV_ALBARA"         ));
    	setDetallAlbara(    MyBridge.getInt(           jo, "INSV_DETALLALBARA"   ));
    	setArticle(         MyBridge.getStringNotNull( jo, "INSV_ARTICLE"        ));
    	// new BigDecimal(double) keeps the double's exact binary value: 0.5 stays 0.5, but 0.1
    	// becomes 0.1000000000000000055511151231257827021181583404541015625. equals also compares
    	// scale, so these amounts are best compared with compareTo.
    	setPreuVenda(  new BigDecimal(MyBridge.getDouble(jo, "INSV_PREUVENDA"    )));
    	setPreuIvaInclos(new BigDecimal(MyBridge.getDouble(jo,"INSV_PREUIVAINCLOS")));
    	setQuantitat(  new BigDecimal(MyBridge.getDouble(jo, "INSV_QUANTITAT"    )));
    	setDtec(       new BigDecimal(MyBridge.getDouble(jo, "INSV_DTEC"         )));
	}
}
