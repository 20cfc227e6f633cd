/*
 * A sales point with an id and a name, stored in the local SQLite table Puntsvenda. It is filled
 * either from a local cursor or from a remote JSON row with the PVEN_CODI and PVEN_NOM fields.
 */
package com.calrotec.sysven.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.calrotec.sysven.etc.MyBridge;

import java.io.Serializable;

import org.json.JSONObject;

public class PuntVenda implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String nom;
	
	public static final String TABLE_NAME = "Puntsvenda";
	public static final String COL_ID = "ID";
	public static final String COL_NOM = "NOM";	
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +			
			COL_ID + "  INTEGER, " +
			COL_NOM + " TEXT " +
			"  )";	
	public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;
	
	/**
	 * These cursor indexes follow the column order in CREATE_TABLE, so a SELECT * cursor has ID at
	 * 0 and NOM at 1.
	 */
	public static final int ID_COL_ID = 0;	
	public static final int ID_COL_NOM = 1;
	
	public PuntVenda() {
		setId(null);	
		setNom(null);	
	}

	
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getNom() {
		return this.nom;
	}
	
	public void setNom(String nom) {
		this.nom = nom;
	}
	
	public void populate(Cursor c) {
		setId(c.getInt(ID_COL_ID));
		setNom(c.getString(ID_COL_NOM));		
	}	

	public void populate(JSONObject json) {
		setId(MyBridge.getInt(json,"PVEN_CODI"));
		setNom(MyBridge.getStringNotNull(json, "PVEN_NOM"));		
	}

	/**
	 * The keys are the local column names, so the result can be passed directly to an insert or
	 * update on TABLE_NAME.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(COL_ID, getId());
		values.put(COL_NOM, getNom());
		return values;
	}
}
