/*
 * Plain serializable holder for one LiniaComanda record. It stores each field as given and
 * computes or checks nothing, so importLinia is not derived from unitats, preu and dte. Setters
 * return this, so a line can be filled in one chained expression.
 */
package com.calrotec.sysven.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Fitxer de línies de comanda
 */

public class LiniaComanda implements Serializable{

    /**
     * Explicit serial version, so Java serialization does not derive one from the class shape.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The Integer codes stay null until set, unlike the strings and amounts, which start empty or
     * at zero.
     */
    private Integer		codiComanda;
    private Integer		linia;
    private String			codiArticle;
    private String			descripcio;
    private BigDecimal		unitats;
    private Integer		mesura;
    private BigDecimal		preu;
    private Integer		tipusDte;
    private BigDecimal		dte;
    private BigDecimal		importLinia;
    private String			testMostra;
    private Integer		obserCodif;
    private String			historic;
    private String			observacions;

    /**
     * Defaults: strings are empty, amounts are zero, testMostra is "N", and the Integer fields are
     * null. Getters on a fresh line therefore never return null for a string or an amount.
     */
    public LiniaComanda(){
        codiComanda = null;
        linia = null;
        codiArticle = "";
        descripcio = "";
        // new BigDecimal(0.0) is zero with scale 0, equal to BigDecimal.ZERO.
        unitats = new BigDecimal(0.0);
        mesura = null;
        preu = new BigDecimal(0.0);
        tipusDte = null;
        dte = new BigDecimal(0.0);
        importLinia = new BigDecimal(0.0);
        // "N" is only a default; any other text set later is stored without a check.
        testMostra = "N";
        obserCodif = null;
        historic = "";
        observacions = "";
    }

    /**
     * Stores every argument as given, nulls included; none of the defaults of the empty
     * constructor apply.
     */
    public LiniaComanda(Integer codiComanda, Integer linia,
                        String codiArticle,String descripcio, BigDecimal unitats, Integer mesura,
                        BigDecimal preu, Integer tipusDte, BigDecimal dte, BigDecimal importLinia,
                        String testMostra, Integer obserCodif, String historic,
                        String observacions){
        this.codiComanda = codiComanda;
        this.linia = linia;
        this.codiArticle = codiArticle;
        this.descripcio = descripcio;
        this.unitats = unitats;
        this.mesura = mesura;
        this.preu = preu;
        this.tipusDte = tipusDte;
        this.dte = dte;
        this.importLinia = importLinia;
        this.testMostra = testMostra;
        this.obserCodif = obserCodif;
        this.historic = historic;
        this.observacions = observacions;
    }

    public Integer getCodiComanda()
    {
        return codiComanda;
    }
    /**
     * Returns this, so for example new LiniaComanda().setCodiComanda(5).setLinia(1) sets both
     * fields in one expression.
     */
    public LiniaComanda setCodiComanda(Integer codiComanda)
    {
        this.codiComanda = codiComanda;
        return this;
    }

    public Integer getLinia()
    {
        return linia;
    }
    public LiniaComanda setLinia(Integer linia)
    {
        this.linia = linia;
        return this;
    }

    public String getCodiArticle()
    {
        return codiArticle;
    }
    public LiniaComanda setCodiArticle(String codiArticle)
    {
        this.codiArticle = codiArticle;
        return this;
    }

    public String getDescripcio()
    {
        return descripcio;
    }
    public LiniaComanda setDescripcio(String descripcio)
    {
        this.descripcio = descripcio;
        return this;
    }

    public BigDecimal getUnitats()
    {
        return unitats;
    }
    /**
     * No sign or scale check is made; the BigDecimal reference is kept as passed.
     */
    public LiniaComanda setUnitats(BigDecimal unitats)
    {
        this.unitats = unitats;
        return this;
    }

    public Integer getMesura()
    {
        return mesura;
    }
    public LiniaComanda setMesura(Integer mesura)
    {
        this.mesura = mesura;
        return this;
    }

    public BigDecimal getPreu()
    {
        return preu;
    }
    public LiniaComanda setPreu(BigDecimal preu)
    {
        this.preu = preu;
        return this;
    }

    public Integer getTipusDte()
    {
        return tipusDte;
    }
    public LiniaComanda setTipusDte(Integer tipusDte)
    {
        this.tipusDte = tipusDte;
        return this;
    }

    public BigDecimal getDte()
    {
        return dte;
    }
    public LiniaComanda setDte(BigDecimal dte)
    {
        this.dte = dte;
        return this;
    }

    public BigDecimal getImportLinia()
    {
        return importLinia;
    }
    /**
     * Stored as given; nothing here keeps it consistent with unitats, preu, tipusDte or dte.
     */
    public LiniaComanda setImportLinia(BigDecimal importLinia)
    {
        this.importLinia = importLinia;
        return this;
    }

    public String getTestMostra()
    {
        return testMostra;
    }
    public LiniaComanda setTestMostra(String testMostra)
    {
        this.testMostra = testMostra;
        return this;
    }

    public Integer getObserCodif()
    {
        return obserCodif;
    }
    public LiniaComanda setObserCodif(Integer obserCodif)
    {
        this.obserCodif = obserCodif;
        return this;
    }

    public String getHistoric()
    {
        return historic;
    }
    /**
     * Like the other String setters, this accepts null and replaces the empty-string default.
     */
    public LiniaComanda setHistoric(String historic)
    {
        this.historic = historic;
        return this;
    }

    public String getObservacions()
    {
        return observacions;
    }
    public LiniaComanda setObservacions(String observacions)
    {
        this.observacions = observacions;
        return this;
    }

}
