/*
 * Plain holder of a representative's numeric code and name, with getters and setters and no other
 * logic.
 */
package com.calrotec.sysven.model;

/**
 * Representant (usuari) de la taula Usuaris.
 */
public class Usuari {
	private Integer codiUsuari;
	private String nom;

	public Integer getCodiUsuari() {
		return codiUsuari;
	}

	public void setCodiUsuari(Integer codiUsuari) {
		this.codiUsuari = codiUsuari;
	}

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}
}
