/*
 * Holds one grouped row (id, data, transportista, ruta and a count nAlbs) and converts it between
 * three forms. It reads a local SQLite row by column position, reads a JSON row from the remote
 * query in ExpedicioDAO.sync, and produces ContentValues for inserts and updates. It also owns the
 * table name, column names and DDL that ExpedicioDAO executes.
 */
package com.calrotec.sysven.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.calrotec.sysven.etc.MyBridge;

import java.io.Serializable;

import org.json.JSONObject;

public class Expedicio implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private String data;
    private String transportista;
    private String ruta;
    private Integer nAlbs;

    public final static String TABLE_NAME  = "Expedicions";

    public final static String COL_ID             = "ID";
    public final static String COL_DATA           = "DATA";
    public final static String COL_TRANSPORTISTA  = "TRANSPORTISTA";
    public final static String COL_RUTA           = "RUTA";
    public final static String COL_NALBS          = "NALBS";

    /**
     * No key or unique constraint is declared, so several rows can share an ID and a
     * CONFLICT_REPLACE insert always adds a row.
     */
    public final static String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
            COL_ID           + "            INTEGER, " +
            COL_DATA         + "          TEXT   , " +
            COL_TRANSPORTISTA+ " TEXT   , " +
            COL_RUTA         + "          TEXT   , " +
            COL_NALBS        + "         INTEGER)";

    public final static String DROP_TABLE = "DROP TABLE " + TABLE_NAME;

    /**
     * These positions follow the column order in CREATE_TABLE. populate(Cursor) depends on a
     * SELECT * returning columns in exactly that order.
     */
    public final static int ID_COL_ID            = 0;
    public final static int ID_COL_DATA          = 1;
    public final static int ID_COL_TRANSPORTISTA = 2;
    public final static int ID_COL_RUTA          = 3;
    public final static int ID_COL_NALBS         = 4;

    /**
     * nAlbs is not set here, but as an Integer field it already starts as null.
     */
    public Expedicio() {
        setId(null);
        setData(null);
        setTransportista(null);
        setRuta(null);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getTransportista() {
        return transportista;
    }

    public void setTransportista(String transportista) {
        this.transportista = transportista;
    }

    public String getRuta() {
        return ruta;
    }

    public void setRuta(String ruta) {
        this.ruta = ruta;
    }

    public Integer getNAlbs() {
        return nAlbs;
    }

    public void setNAlbs(Integer nalbs) {
        this.nAlbs = nalbs;
    }

    /**
     * The cursor must already be positioned on a row of this table.
     */
    public void populate(Cursor c) {
        setId(c.getInt(ID_COL_ID));
        setData(c.getString(ID_COL_DATA));
        setTransportista(c.getString(ID_COL_TRANSPORTISTA));
        setRuta(c.getString(ID_COL_RUTA));
        setNAlbs(c.getInt(ID_COL_NALBS));
    }

    /**
     * The keys are the aliases from ExpedicioDAO.sync's remote query. The text fields go through
     * getStringNotNull, and the id and count go through getInt.
     */
    public void populate(JSONObject jsonObj) {
        setId(MyBridge.getInt(jsonObj, "ALBA_EXPEDICIO"));
        setData(MyBridge.getStringNotNull(jsonObj, "ALBA_DATA"));
        setTransportista(MyBridge.getStringNotNull(jsonObj, "TRANSPORTISTA"));
        setRuta(MyBridge.getStringNotNull(jsonObj, "DESCRIPCIORUTA"));
        setNAlbs(MyBridge.getInt(jsonObj, "TOTALBARANS"));
    }

    /**
     * The keys are the column names, so the same values serve both insertWithOnConflict and
     * update.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(COL_ID, getId());
        values.put(COL_DATA, getData());
        values.put(COL_TRANSPORTISTA, getTransportista());
        values.put(COL_RUTA, getRuta());
        values.put(COL_NALBS, getNAlbs());
        return values;
    }
}
