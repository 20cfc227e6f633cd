/*
 * Holds one ERP delivery-note type, an id and a description, filled from a JSON row through
 * populate and shown by its description.
 */
package com.calrotec.sysven.model;

import com.calrotec.sysven.etc.MyBridge;

import org.json.JSONObject;

/**
 * Tipus d'albarà de l'ERP.
 */
public class TipusAlbara {
	private String id;
	private String descripcio;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescripcio() {
		return descripcio;
	}

	public void setDescripcio(String descripcio) {
		this.descripcio = descripcio;
	}

	/**
	 * Both keys are read with MyBridge.getStringNotNull, and the setters store whatever that
	 * returns.
	 */
	public void populate(JSONObject json) {
		setId(MyBridge.getStringNotNull(json, "TIAL_TIPUS"));
		setDescripcio(MyBridge.getStringNotNull(json, "TIAL_DESCRIPCIO"));
	}

	/**
	 * Els spinners mostren la descripció.
	 */
	@Override
	public String toString() {
		// This returns null if neither populate nor setDescripcio has run, since descripcio has no
		// default.
		return descripcio;
	}
}
