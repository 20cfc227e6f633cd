/*
 * Holds four rates indexed by type 0 to 3 and converts them between the local IVAS table, remote
 * JSON rows and ContentValues. IvaDAO fills an instance either from a Cursor over IVAS or from the
 * remote query's JSON, and getContentValues turns it back into a row for insertion.
 */
package com.calrotec.sysven.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.calrotec.sysven.etc.MyBridge;

import java.io.Serializable;
import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * disseny model taules
 */

public class Iva implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "IVAS";
    public static final String COL_IVA0 = "IVA0";
    public static final String COL_IVA1 = "IVA1";
    public static final String COL_IVA2 = "IVA2";
    public static final String COL_IVA3 = "IVA3";
    /**
     * These cursor indexes rely on SELECT * returning the columns in the order CREATE_TABLE
     * declares them.
     */
    public static final int ID_COL_IVA0 = 0;
    public static final int ID_COL_IVA1 = 1;
    public static final int ID_COL_IVA2 = 2;
    public static final int ID_COL_IVA3 = 3;

    /**
     * The rates are null until populated; getContentValues stores a null rate as SQL NULL.
     */
    private BigDecimal iva0;
    private BigDecimal iva1;
    private BigDecimal iva2;
    private BigDecimal iva3;

    public static final String CREATE_TABLE =
            "CREATE TABLE "+TABLE_NAME+"("
                    +COL_IVA0+" DECIMAL"
                    +", "+COL_IVA1+" DECIMAL"
                    +", "+COL_IVA2+" DECIMAL"
                    +", "+COL_IVA3+" DECIMAL"
                    +")";

    public static final String DROP_TABLE = "DROP TABLE "+TABLE_NAME;

    public Iva(){
        setIva0(null);
        setIva1(null);
        setIva2(null);
        setIva3(null);
    }

    public BigDecimal getIva0() {
        return iva0;
    }

    public void setIva0(BigDecimal iva0) {
        this.iva0 = iva0;
    }

    public BigDecimal getIva1() {
        return iva1;
    }

    public void setIva1(BigDecimal iva1) {
        this.iva1 = iva1;
    }

    public BigDecimal getIva2() {
        return iva2;
    }

    public void setIva2(BigDecimal iva2) {
        this.iva2 = iva2;
    }

    public BigDecimal getIva3() {
        return iva3;
    }

    public void setIva3(BigDecimal iva3) {
        this.iva3 = iva3;
    }

    /**
     * Any type outside 0 to 3 falls back to rate 0, so getIva(7) returns the same value as
     * getIva(0).
     */
    public BigDecimal getIva(int tipusIva){
        switch (tipusIva){
            case 0:
                return getIva0();
            case 1:
                return getIva1();
            case 2:
                return getIva2();
            case 3:
                return getIva3();
        }
        return getIva0();
    }

    public void populate(Cursor cursor){
        // new BigDecimal(double) keeps the exact binary value of the double, so a stored 0.1
        // becomes a long expansion rather than exactly 0.1.
        setIva0(new BigDecimal(cursor.getDouble(ID_COL_IVA0)));
        setIva1(new BigDecimal(cursor.getDouble(ID_COL_IVA1)));
        setIva2(new BigDecimal(cursor.getDouble(ID_COL_IVA2)));
        setIva3(new BigDecimal(cursor.getDouble(ID_COL_IVA3)));
    }

    public void populate(JSONObject json){
        // The JSON keys match the aliases IVA0 to IVA3 in the remote query built by IvaDAO.
        setIva0(new BigDecimal(MyBridge.getDouble(json, "IVA0")));
        setIva1(new BigDecimal(MyBridge.getDouble(json, "IVA1")));
        setIva2(new BigDecimal(MyBridge.getDouble(json, "IVA2")));
        setIva3(new BigDecimal(MyBridge.getDouble(json, "IVA3")));
    }

    /**
     * Rates are turned back into doubles here, so a value passes through double on the way in and
     * on the way out.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        if (getIva0() != null)
            values.put(COL_IVA0, getIva0().doubleValue());
        else values.putNull(COL_IVA0);
        if (getIva1() != null)
            values.put(COL_IVA1, getIva1().doubleValue());
        else values.putNull(COL_IVA1);
        if (getIva2() != null)
            values.put(COL_IVA2, getIva2().doubleValue());
        else values.putNull(COL_IVA2);
        if (getIva3() != null)
            values.put(COL_IVA3, getIva3().doubleValue());
        else values.putNull(COL_IVA3);

        return values;
    }

}
