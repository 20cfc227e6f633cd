/*
 * One line of a per-client template: an article with seven per-day quantities, filled from a
 * server JSON row. populate overwrites every field from keys with the PLCV_ prefix, plus
 * ARTI_DESCRIPCIO for the description. The class implements Serializable, and every field is an
 * Integer, String, BigDecimal or int.
 */
package com.calrotec.sysven.model;

import com.calrotec.sysven.etc.MyBridge;

import java.io.Serializable;
import java.math.BigDecimal;

import org.json.JSONObject;

public class Plantilla implements Serializable {

    Integer detall;
    Integer client;
    String tipusAlbara;
    Integer expedicio;
    String article;
    String descripcio;
    /**
     * The seven quantities are BigDecimal, so no rounding is introduced between the server value
     * and the getters.
     */
    BigDecimal QtDilluns;
    BigDecimal QtDimarts;
    BigDecimal QtDimecres;
    BigDecimal QtDijous;
    BigDecimal QtDivendres;
    BigDecimal QtDissabte;
    BigDecimal QtDiumenge;
    /**
     * Primitive, so it reads 0 before populate runs, unlike the Integer fields, which start null.
     */
    int ordre;



    public Integer getDetall() {
        return detall;
    }

    public void setDetall(Integer detall) {
        this.detall = detall;
    }

    public Integer getClient() {
        return client;
    }

    public void setClient(Integer client) {
        this.client = client;
    }

    public String getTipusAlbara() {
        return tipusAlbara;
    }

    public void setTipusAlbara(String tipusAlbara) {
        this.tipusAlbara = tipusAlbara;
    }

    public Integer getExpedicio() {
        return expedicio;
    }

    public void setExpedicio(Integer expedicio) {
        this.expedicio = expedicio;
    }

    public String getArticle() {
        return article;
    }

    public void setArticle(String article) {
        this.article = article;
    }

    public BigDecimal getQtDilluns() {
        return QtDilluns;
    }

    public void setQtDilluns(BigDecimal qtDilluns) {
        QtDilluns = qtDilluns;
    }

    public BigDecimal getQtDimarts() {
        return QtDimarts;
    }

    public void setQtDimarts(BigDecimal qtDimarts) {
        QtDimarts = qtDimarts;
    }

    public BigDecimal getQtDimecres() {
        return QtDimecres;
    }

    public void setQtDimecres(BigDecimal qtDimecres) {
        QtDimecres = qtDimecres;
    }

    public BigDecimal getQtDijous() {
        return QtDijous;
    }

    public void setQtDijous(BigDecimal qtDijous) {
        QtDijous = qtDijous;
    }

    public BigDecimal getQtDivendres() {
        return QtDivendres;
    }

    public void setQtDivendres(BigDecimal qtDivendres) {
        QtDivendres = qtDivendres;
    }

    public BigDecimal getQtDissabte() {
        return QtDissabte;
    }

    public void setQtDissabte(BigDecimal qtDissabte) {
        QtDissabte = qtDissabte;
    }

    public BigDecimal getQtDiumenge() {
        return QtDiumenge;
    }

    public void setQtDiumenge(BigDecimal qtDiumenge) {
        QtDiumenge = qtDiumenge;
    }

    public int getOrdre() {
        return ordre;
    }

    public void setOrdre(int ordre) {
        this.ordre = ordre;
    }

    public String getDescripcio() {
        return descripcio;
    }

    public void setDescripcio(String descripcio) {
        this.descripcio = descripcio;
    }



    /**
     * Reads the identifiers with MyBridge.getInt, the three text fields with getStringNotNull and
     * the quantities with getBigDecimal. Any of these keys missing from json is handled by those
     * MyBridge helpers, not here. descripcio is the only value taken from a key outside the PLCV_
     * prefix, so the row passed in must include ARTI_DESCRIPCIO.
     */
    public void populate(JSONObject json) {
        this.setDetall(MyBridge.getInt(json, "PLCV_DETALL"));
        this.setClient(MyBridge.getInt(json, "PLCV_CLIENT"));
        this.setTipusAlbara(MyBridge.getStringNotNull(json, "PLCV_TIPUSALBARA"));
        this.setExpedicio(MyBridge.getInt(json, "PLCV_EXPEDICIO"));
        this.setArticle(MyBridge.getStringNotNull(json, "PLCV_ARTICLE"));
        this.setQtDilluns(MyBridge.getBigDecimal(json, "PLCV_QTTDILLUNS"));
        this.setQtDimarts(MyBridge.getBigDecimal(json, "PLCV_QTTDIMARTS"));
        this.setQtDimecres(MyBridge.getBigDecimal(json, "PLCV_QTTDIMECRES"));
        this.setQtDijous(MyBridge.getBigDecimal(json, "PLCV_QTTDIJOUS"));
        this.setQtDivendres(MyBridge.getBigDecimal(json, "PLCV_QTTDIVENDRES"));
        this.setQtDissabte(MyBridge.getBigDecimal(json, "PLCV_QTTDISSABTE"));
        this.setQtDiumenge(MyBridge.getBigDecimal(json, "PLCV_QTTDIUMENGE"));
        this.setOrdre(MyBridge.getInt(json, "PLCV_ORDRE"));
        this.setDescripcio(MyBridge.getStringNotNull(json, "ARTI_DESCRIPCIO"));
    }
}
