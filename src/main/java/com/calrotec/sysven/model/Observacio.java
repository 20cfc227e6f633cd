package com.calrotec.sysven.model;

/**
 * Code is kept as a String, although the Observacions column is INTEGER.
 */
public class Observacio {

	// Codi de la observacio
	private String codiObservacio;

	// Descripcio de la observacio
	private String descripcio;

	// Getters i setters
	public String getCodiObservacio() {
		return codiObservacio;
	}

	public void setCodiObservacio(String codiObservacio) {
		this.codiObservacio = codiObservacio;
	}

	public String getDescripcio() {
		return descripcio;
	}

	public void setDescripcio(String descripcio) {
		this.descripcio = descripcio;
	}
}
