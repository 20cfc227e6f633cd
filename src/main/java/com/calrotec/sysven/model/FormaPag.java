/*
 * Holds one FormaPag record as two strings, codiFormaPag and nom, each with a getter and a setter.
 */
package com.calrotec.sysven.model;

public class FormaPag {
	private String codiFormaPag;
	private String nom;

	public String getCodiFormaPag() {
		return codiFormaPag;
	}

	public void setCodiFormaPag(String codiFormaPag) {
		this.codiFormaPag = codiFormaPag;
	}

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}
}
