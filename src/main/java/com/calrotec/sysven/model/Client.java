package com.calrotec.sysven.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Client de la taula Clients. Viatja als intents com a "CLIENT".
 */
public class Client implements Serializable {

	private Integer codiClient;
	private String nom;
	private String raoSocial;
	private String domicili;
	private String codiPostal;
	private String poblacio;
	private String provincia;
	private String nif;
	private String telefon;
	private String fax;
	private String contacte;
	private String email;
	private Integer formaPag;
	private String tipusIva;
	private String reqEquiv;
	private BigDecimal dte;
	private BigDecimal dpi;
	private String tarifa1;
	private String tarifa2;
	private BigDecimal margeMinim;

	public Integer getCodiClient() {
		return codiClient;
	}

	public void setCodiClient(Integer codiClient) {
		this.codiClient = codiClient;
	}

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public String getRaoSocial() {
		return raoSocial;
	}

	public void setRaoSocial(String raoSocial) {
		this.raoSocial = raoSocial;
	}

	public String getDomicili() {
		return domicili;
	}

	public void setDomicili(String domicili) {
		this.domicili = domicili;
	}

	public String getCodiPostal() {
		return codiPostal;
	}

	public void setCodiPostal(String codiPostal) {
		this.codiPostal = codiPostal;
	}

	public String getPoblacio() {
		return poblacio;
	}

	public void setPoblacio(String poblacio) {
		this.poblacio = poblacio;
	}

	public String getProvincia() {
		return provincia;
	}

	public void setProvincia(String provincia) {
		this.provincia = provincia;
	}

	public String getNif() {
		return nif;
	}

	public void setNif(String nif) {
		this.nif = nif;
	}

	public String getTelefon() {
		return telefon;
	}

	public void setTelefon(String telefon) {
		this.telefon = telefon;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getContacte() {
		return contacte;
	}

	public void setContacte(String contacte) {
		this.contacte = contacte;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Integer getFormaPag() {
		return formaPag;
	}

	public void setFormaPag(Integer formaPag) {
		this.formaPag = formaPag;
	}

	public String getTipusIva() {
		return tipusIva;
	}

	public void setTipusIva(String tipusIva) {
		this.tipusIva = tipusIva;
	}

	public String getReqEquiv() {
		return reqEquiv;
	}

	public void setReqEquiv(String reqEquiv) {
		this.reqEquiv = reqEquiv;
	}

	public BigDecimal getDte() {
		return dte;
	}

	public void setDte(BigDecimal dte) {
		this.dte = dte;
	}

	public BigDecimal getDpi() {
		return dpi;
	}

	public void setDpi(BigDecimal dpi) {
		this.dpi = dpi;
	}

	public String getTarifa1() {
		return tarifa1;
	}

	public void setTarifa1(String tarifa1) {
		this.tarifa1 = tarifa1;
	}

	public String getTarifa2() {
		return tarifa2;
	}

	public void setTarifa2(String tarifa2) {
		this.tarifa2 = tarifa2;
	}

	public BigDecimal getMargeMinim() {
		return margeMinim;
	}

	public void setMargeMinim(BigDecimal margeMinim) {
		this.margeMinim = margeMinim;
	}
}
