package com.calrotec.sysven.model;

import com.calrotec.sysven.etc.MyBridge;

import org.json.JSONObject;

/**
 * Província de l'ERP.
 */
public class Provincia {
	private Integer id;
	private String descripcio;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getDescripcio() {
		return descripcio;
	}

	public void setDescripcio(String descripcio) {
		this.descripcio = descripcio;
	}

	public void populate(JSONObject json) {
		setId(MyBridge.getInt(json, "PROV_PROVINCIA"));
		setDescripcio(MyBridge.getStringNotNull(json, "PROV_DESCRIPCIO"));
	}

	/**
	 * Els spinners mostren la descripció.
	 */
	@Override
	public String toString() {
		return descripcio;
	}
}
