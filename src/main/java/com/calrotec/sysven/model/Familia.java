/*
 * Holds one family record as two strings, codiFamilia and descripcio, each read and written
 * through its own getter and setter.
 */
package com.calrotec.sysven.model;

public class Familia {
	private String codiFamilia;
	private String descripcio;

	public String getCodiFamilia() {
		return codiFamilia;
	}

	public void setCodiFamilia(String codiFamilia) {
		this.codiFamilia = codiFamilia;
	}

	public String getDescripcio() {
		return descripcio;
	}

	public void setDescripcio(String descripcio) {
		this.descripcio = descripcio;
	}
}
