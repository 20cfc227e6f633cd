/*
 * Holds the fields of one record: several integer codes, the factura text, two date strings, three
 * BigDecimal amounts and a selected marker string. populate(Cursor) fills every field from named
 * columns. The getFmt methods render the amounts with thousands grouping and two decimals. The
 * class only reads from a cursor and has no write path.
 */
package com.calrotec.sysven.model;

import android.database.Cursor;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class Factura {

    private Integer id;
    private Integer codiClient;
    private String factura;
    private String dataFactura;
    private String dataVenciment;
    private BigDecimal valor;
    private BigDecimal pendent;
    private Integer diari;
    private Integer canal;
    private Integer any;
    private Integer document;
    private BigDecimal cobrat;
    private String selected;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCodiClient() {
        return codiClient;
    }

    public void setCodiClient(Integer codiClient) {
        this.codiClient = codiClient;
    }

    public String getFactura() {
        return factura;
    }

    public void setFactura(String factura) {
        this.factura = factura;
    }

    public String getDataFactura() {
        return dataFactura;
    }

    public void setDataFactura(String dataFactura) {
        this.dataFactura = dataFactura;
    }

    public String getDataVenciment() {
        return dataVenciment;
    }

    public void setDataVenciment(String dataVenciment) {
        this.dataVenciment = dataVenciment;
    }

    public BigDecimal getValor() {
        return valor;
    }

    /**
     * The pattern gives, for example, 1234.5 as "1,234.50". Grouping and decimal symbols follow
     * the default locale, and rounding is HALF_EVEN. A null valor makes format throw, so setValor
     * or populate must run first.
     */
    public String getFmtValor() {
        DecimalFormat df = new DecimalFormat("#,##0.00");
        return df.format(valor);
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public BigDecimal getPendent() {
        return pendent;
    }

    /**
     * Same pattern and null rule as getFmtValor, applied to pendent.
     */
    public String getFmtPendent () {
        DecimalFormat df = new DecimalFormat("#,##0.00");
        return df.format(pendent);
    }

    public void setPendent(BigDecimal pendent) {
        this.pendent = pendent;
    }

    public Integer getDiari() {
        return diari;
    }

    public void setDiari(Integer diari) {
        this.diari = diari;
    }

    public Integer getCanal() {
        return canal;
    }

    public void setCanal(Integer canal) {
        this.canal = canal;
    }

    public Integer getAny() {
        return any;
    }

    public void setAny(Integer any) {
        this.any = any;
    }

    public Integer getDocument() {
        return document;
    }

    public void setDocument(Integer document) {
        this.document = document;
    }

    public BigDecimal getCobrat() {
        return cobrat;
    }

    /**
     * Same pattern and null rule as getFmtValor, applied to cobrat.
     */
    public String getFmtCobrat() {
        DecimalFormat df = new DecimalFormat("#,##0.00");
        return df.format(cobrat);
    }

    public void setCobrat(BigDecimal cobrat) {
        this.cobrat = cobrat;
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    /**
     * Columns are looked up by name, so the query must return all thirteen listed names.
     */
    public void populate(Cursor cursor) {
        setId(cursor.getInt(cursor.getColumnIndex("id")));
        setCodiClient(cursor.getInt(cursor.getColumnIndex("codiClient")));
        setFactura(cursor.getString(cursor.getColumnIndex("factura")));
        setDataFactura(cursor.getString(cursor.getColumnIndex("dataFactura")));
        setDataVenciment(cursor.getString(cursor.getColumnIndex("dataVenciment")));
        // new BigDecimal(double) keeps the exact binary value: 0.1 becomes
        // 0.1000000000000000055511151231257827... That value differs from BigDecimal("0.1") under
        // equals and compareTo. The two-decimal formatting hides the difference.
        setValor(new BigDecimal(cursor.getDouble(cursor.getColumnIndex("valor"))));
        setPendent(new BigDecimal(cursor.getDouble(cursor.getColumnIndex("pendent"))));
        setDiari(cursor.getInt(cursor.getColumnIndex("diari")));
        setCanal(cursor.getInt(cursor.getColumnIndex("canal")));
        setAny(cursor.getInt(cursor.getColumnIndex("any")));
        setDocument(cursor.getInt(cursor.getColumnIndex("document")));
        setCobrat(new BigDecimal(cursor.getDouble(cursor.getColumnIndex("cobrat"))));
        // selected is kept as the raw string stored in the column.
        setSelected(cursor.getString(cursor.getColumnIndex("selected")));
    }

}
