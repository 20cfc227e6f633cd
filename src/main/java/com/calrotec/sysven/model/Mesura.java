/*
 * Holds one row of the Mesures table as MesuraDAO.find fills it: an integer code, a description,
 * and the two one-character values ambPeces and ambPecesComandes, kept as strings just as their
 * VARCHAR(1) columns are.
 */
package com.calrotec.sysven.model;

public class Mesura {

	private Integer codiMesura;
	private String descripcio;
	private String ambPeces;
	private String ambPecesComandes;

	public Integer getCodiMesura() {
		return codiMesura;
	}

	public void setCodiMesura(Integer codiMesura) {
		this.codiMesura = codiMesura;
	}

	public String getDescripcio() {
		return descripcio;
	}

	public void setDescripcio(String descripcio) {
		this.descripcio = descripcio;
	}

	public String getAmbPeces() {
		return ambPeces;
	}

	public void setAmbPeces(String ambPeces) {
		this.ambPeces = ambPeces;
	}

	public String getAmbPecesComandes() {
		return ambPecesComandes;
	}

	public void setAmbPecesComandes(String ambPecesComandes) {
		this.ambPecesComandes = ambPecesComandes;
	}
}
