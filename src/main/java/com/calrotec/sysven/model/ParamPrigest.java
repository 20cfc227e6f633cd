/*
 * Plain holder for the one row of local parameters that ParamPrigestDAO.llegir copies out of the
 * ParamPrigest table. When that table is empty, llegir returns a fresh instance, so every field is
 * null.
 */
package com.calrotec.sysven.model;

public class ParamPrigest {
    /**
     * Stored in a VARCHAR(1) column by ParamPrigestDAO, so it holds at most a single character.
     */
    private String controlCaixes;
    /**
     * Filled during sync from a separate FORMATIMPRESSOS query, not from the PARAMETRES row the
     * other text fields come from.
     */
    private String capFactura;
    /**
     * Like capFactura, it comes from its own FORMATIMPRESSOS query during sync rather than from
     * PARAMETRES.
     */
    private String capAlbara;
    private String idioma;
    private String tipusFacturacioClient;
    private String clientActualitzarCoe;
    private String vacancesTipus;
    private String vacancesPercen;
    private String formaPagament;
    private String formaPagamentB;
    /**
     * The only numeric field. When a row exists, llegir sets it through cursor.getInt, so it is
     * non-null then. It stays null only when the table has no row.
     */
    private Integer digitsClient;

    public String getControlCaixes() {
        return controlCaixes;
    }

    public void setControlCaixes(String controlCaixes) {
        this.controlCaixes = controlCaixes;
    }

    public String getCapFactura() {
        return capFactura;
    }

    public void setCapFactura(String capFactura) {
        this.capFactura = capFactura;
    }

    public String getCapAlbara() {
        return capAlbara;
    }

    public void setCapAlbara(String capAlbara) {
        this.capAlbara = capAlbara;
    }

    public String getIdioma() {
        return idioma;
    }

    public void setIdioma(String idioma) {
        this.idioma = idioma;
    }

    public String getTipusFacturacioClient() {
        return tipusFacturacioClient;
    }

    public void setTipusFacturacioClient(String tipusFacturacioClient) {
        this.tipusFacturacioClient = tipusFacturacioClient;
    }

    public String getClientActualitzarCoe() {
        return clientActualitzarCoe;
    }

    public void setClientActualitzarCoe(String clientActualitzarCoe) {
        this.clientActualitzarCoe = clientActualitzarCoe;
    }

    public String getVacancesTipus() {
        return vacancesTipus;
    }

    public void setVacancesTipus(String vacancesTipus) {
        this.vacancesTipus = vacancesTipus;
    }

    public String getVacancesPercen() {
        return vacancesPercen;
    }

    public void setVacancesPercen(String vacancesPercen) {
        this.vacancesPercen = vacancesPercen;
    }

    public String getFormaPagament() {
        return formaPagament;
    }

    public void setFormaPagament(String formaPagament) {
        this.formaPagament = formaPagament;
    }

    public String getFormaPagamentB() {
        return formaPagamentB;
    }

    public void setFormaPagamentB(String formaPagamentB) {
        this.formaPagamentB = formaPagamentB;
    }

    public Integer getDigitsClient() {
        return digitsClient;
    }

    public void setDigitsClient(Integer digitsClient) {
        this.digitsClient = digitsClient;
    }
}
