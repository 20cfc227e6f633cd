/*
 * Holds one terminal, a numeric id and a name, and maps it between a local SQLite row, a remote
 * JSON row and ContentValues for writes. The column names, their positions and the CREATE and DROP
 * statements are shared constants that TerminalDAO uses.
 */
package com.calrotec.sysven.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.calrotec.sysven.etc.MyBridge;

import java.io.Serializable;

import org.json.JSONObject;

public class Terminal implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "Terminals";

	public static final String COL_ID = "ID";
	/**
	 * Positional indexes used by populate(Cursor). They rely on SELECT * returning ID and then
	 * NOM, in the order CREATE_TABLE declares them.
	 */
	public static final int ID_COL_ID = 0;

	public static final String COL_NOM = "NOM";
	public static final int ID_COL_NOM = 1;

	public static final String CREATE_TABLE = "CREATE TABLE " 
	+ TABLE_NAME + "(" 
	+ COL_ID + "  INTEGER, "
	+ COL_NOM + " TEXT   )";

	public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;
	
	private Integer id;
	private String nom;
	
	public Terminal(){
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
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}
	
	public void populate(Cursor c){
		setId(c.getInt(ID_COL_ID));
		setNom(c.getString(ID_COL_NOM));
	}
	
	public void populate(JSONObject fila){
		// The remote row uses the TERM_ column names, while the local table uses ID and NOM.
		setId(MyBridge.getInt(fila, "TERM_TERMINAL"));
		setNom(MyBridge.getStringNotNull(fila, "TERM_NOM"));
	}

	public ContentValues getContentValues(){
		ContentValues v = new ContentValues();
		v.put(COL_ID, getId());
		v.put(COL_NOM, getNom());
		
		return v;
	}
}
