/*
 * Holds one order template for a client: a dispatch number, a delivery-note type code and two
 * descriptions, filled from one JSON row by populate. The constructor leaves the number and type
 * null and the descriptions empty, and populate overwrites all four fields.
 */
package com.calrotec.sysven.model;

import com.calrotec.sysven.etc.MyBridge;

import java.io.Serializable;

import org.json.JSONObject;

public class ClientPlantilla implements Serializable {

	private Integer expedicio;
	private String tipusAlbara;
	private String descripcio;
	private String taDescripcio;	

	public ClientPlantilla() {
		super();
		
		setExpedicio(null);
		setTipusAlbara(null);
		setDescripcio("");
		setTaDescripcio("");		
	}
	
	public Integer getExpedicio() {
		return expedicio;
	}

	public void setExpedicio(Integer expedicio) {
		this.expedicio = expedicio;
	}

	public String getTipusAlbara() {
		return tipusAlbara;
	}

	public void setTipusAlbara(String tipusAlbara) {
		this.tipusAlbara = tipusAlbara;
	}

	public String getDescripcio() {
		return descripcio;
	}

	public void setDescripcio(String descripcio) {
		this.descripcio = descripcio;
	}

	public String getTaDescripcio() {
		return taDescripcio;
	}

	public void setTaDescripcio(String taDescripcio) {
		this.taDescripcio = taDescripcio;
	}

	/**
	 * The keys are the column names that ClientPlantillaDAO.read selects, and TIAL_DESCRIPCIO
	 * comes from its left-joined delivery-note type table.
	 */
	public void populate(JSONObject jsonObject) {
		setExpedicio(MyBridge.getInt(jsonObject, "PLAN_EXPEDICIO"));
		setTipusAlbara(MyBridge.getStringNotNull(jsonObject, "PLAN_TIPUSALBARA"));
		setDescripcio(MyBridge.getStringNotNull(jsonObject, "PLAN_DESCRIPCIO"));
		setTaDescripcio(MyBridge.getStringNotNull(jsonObject, "TIAL_DESCRIPCIO"));	
	}	
	
	
}
