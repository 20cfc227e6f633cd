/*
 * Holds one stock line for an article: its code, its description and three BigDecimal quantities.
 * calcular builds these lines from a list of delivery notes by looking up each note's article
 * through ArticleDAO.
 */
package com.calrotec.sysven.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Estoc {

    private String codiArticle;
    private String descripcio;
    private BigDecimal cargado, entregado, estoc;

    public String getCodiArticle() {
    	return codiArticle;
    }
    
    public void setCodiArticle(String codiArticle) {
    	this.codiArticle = codiArticle;
    }
    
    public String getDescripcio() {
    	return descripcio;
    }
    
    public void setDescripcio(String descripcio) {
    	this.descripcio = descripcio;
    }
    
    public BigDecimal getCargado() {
    	return cargado;
    }
    
    public void setCargado(BigDecimal cargado) {
    	this.cargado = cargado;
    }

    public BigDecimal getEntregado() {
    	return entregado;
    }
    
    public void setEntregado(BigDecimal entregado) {
    	this.entregado = entregado;
    }
    
    public BigDecimal getEstoc() {
    	return estoc;
    }
    
    public void setEstoc(BigDecimal estoc) {
    	this.estoc = estoc;
    }
    
    /**
     * Produces one entry per delivery note whose article is found, in list order, so two notes for
     * the same article give two entries. Notes whose article lookup returns null are skipped, and
     * an empty list gives an empty result.
     */
    public static List<Estoc> calcular(DAO dao, List<Albara> alberans) {
    	List<Estoc> estocs = new ArrayList<Estoc>();
        for (Albara albara : alberans) {
            Article article = new ArticleDAO(dao).find(albara.getDealArticle());
            if (article != null) {
            	Estoc estoc = new Estoc();
            	estoc.setCodiArticle(article.getCodiArticle());
            	estoc.setDescripcio(article.getDescripcio());
                estocs.add(estoc);
            }
        }
        return estocs;
    }

}
