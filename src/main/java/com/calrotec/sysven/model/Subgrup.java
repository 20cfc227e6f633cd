/*
 * Holds a group code, a subgroup code and a description as plain strings, all null until they are
 * set. No validation is done.
 */
package com.calrotec.sysven.model;

public class Subgrup {

	private String codiGrup, codiSubGrup, descripcio;

	public String getCodiSubGrup() {
		return codiSubGrup;
	}

	public void setCodiSubGrup(String codiSubGrup) {
		this.codiSubGrup = codiSubGrup;
	}
	
	public String getDescripcio() {
		return descripcio;
	}

	public void setDescripcio(String descripcio) {
		this.descripcio = descripcio;
	}

	public String getCodiGrup() {
		return codiGrup;
	}

	public void setCodiGrup(String codiGrup) {
		this.codiGrup = codiGrup;
	}	
}
