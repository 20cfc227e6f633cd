/*
 * Holds a group record as three strings, codiGrup, descripcio and codiFamilia, each read and
 * written through its own getter and setter. There are no defaults, so unset fields stay null.
 */
package com.calrotec.sysven.model;

public class Grup {
	private String codiGrup;
	private String descripcio;
	private String codiFamilia;

	public String getCodiGrup() {
		return codiGrup;
	}

	public void setCodiGrup(String codiGrup) {
		this.codiGrup = codiGrup;
	}

	public String getDescripcio() {
		return descripcio;
	}

	public void setDescripcio(String descripcio) {
		this.descripcio = descripcio;
	}

	public String getCodiFamilia() {
		return codiFamilia;
	}

	public void setCodiFamilia(String codiFamilia) {
		this.codiFamilia = codiFamilia;
	}
}
