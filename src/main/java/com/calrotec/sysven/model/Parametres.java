package com.calrotec.sysven.model;

import android.content.Context;

public class Parametres {

    /**
     * Package-visible and null until init runs. All static methods read or write this one
     * reference.
     */
    static Parametres parametres;

    private Integer id = 0;
    private Integer diesHistoricComandes = 30;
    private String ordreAlfaHistoric = "N";

    private String dbNom = "PRIGEST";
    private String dbHost = "192.168.1.10";
    private Integer dbPort = 3306;
    private String dbUsuari = "USER";
    private String dbContrasenya = "";
    private String comIpLocal = "192.168.1.10";
    private Integer comPortLocal = 4407;
    private String comIpRemota = "";
    private Integer comPortRemot = 4407;
    private String teclatNumericCodiArticle = "N";

    private String impressora = "BlueTooth Printer";



    public Parametres() {
    }



    /**
     * Only the first call reads preferences. Later calls return the same object whatever context
     * is passed, so values saved elsewhere are not reloaded.
     */
    public static Parametres init(Context context) {
        if (parametres == null) {
            parametres = new ParametresDAO(context).llegir();
        }
        return parametres;
    }



    /**
     * Returns null if init has not been called yet.
     */
    public static Parametres getInstance() {
        return parametres;
    }



    /**
     * Does nothing if init never ran, because there is no instance to write.
     */
    public static void persist(Context context) {
        if (parametres != null) {
            new ParametresDAO(context).gravar(parametres);
        }
    }



    /**
     * Replaces a null id with 0 and stores it. This lets ParametresDAO.gravar unbox it safely. The
     * other Integer getters have no such guard, so their fields must not be null when persist is
     * called.
     */
    public Integer getId() {
        if (id == null) {
            id = 0;
        }
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getDiesHistoricComandes() {
        return diesHistoricComandes;
    }

    public void setDiesHistoricComandes(Integer diesHistoricComandes) {
        this.diesHistoricComandes = diesHistoricComandes;
    }

    public String getOrdreAlfaHistoric() {
        return ordreAlfaHistoric;
    }

    public void setOrdreAlfaHistoric(String ordreAlfaHistoric) {
        this.ordreAlfaHistoric = ordreAlfaHistoric;
    }


    public String getDbNom() {
        return dbNom;
    }

    public void setDbNom(String dbNom) {
        this.dbNom = dbNom;
    }

    public String getDbHost() {
        return dbHost;
    }

    public void setDbHost(String dbHost) {
        this.dbHost = dbHost;
    }

    public Integer getDbPort() {
        return dbPort;
    }

    public void setDbPort(Integer dbPort) {
        this.dbPort = dbPort;
    }

    public String getDbUsuari() {
        return dbUsuari;
    }

    public void setDbUsuari(String dbUsuari) {
        this.dbUsuari = dbUsuari;
    }

    public String getDbContrasenya() {
        return dbContrasenya;
    }

    public void setDbContrasenya(String dbContrasenya) {
        this.dbContrasenya = dbContrasenya;
    }

    public String getComIpLocal() {
        return comIpLocal;
    }

    public void setComIpLocal(String comIpLocal) {
        this.comIpLocal = comIpLocal;
    }

    public Integer getComPortLocal() {
        return comPortLocal;
    }

    public void setComPortLocal(Integer comPortLocal) {
        this.comPortLocal = comPortLocal;
    }

    public String getComIpRemota() {
        return comIpRemota;
    }

    public void setComIpRemota(String comIpRemota) {
        this.comIpRemota = comIpRemota;
    }

    public Integer getComPortRemot() {
        return comPortRemot;
    }

    public void setComPortRemot(Integer comPortRemot) {
        this.comPortRemot = comPortRemot;
    }

    public String getTeclatNumericCodiArticle() {
        return teclatNumericCodiArticle;
    }

    public void setTeclatNumericCodiArticle(String teclatNumericCodiArticle) {
        this.teclatNumericCodiArticle = teclatNumericCodiArticle;
    }

    public String getImpressora() {
        return impressora;
    }

    public void setImpressora(String impressora) {
        this.impressora = impressora;
    }
}
