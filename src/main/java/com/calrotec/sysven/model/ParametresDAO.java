/*
 * Maps Parametres to and from the app's default SharedPreferences, with one key per field, named
 * as the field. llegir builds a new Parametres from stored values or per-key defaults, and gravar
 * writes every field back and commits. The key name and type must stay the same in both methods:
 * reading with getInt a key written with putString throws ClassCastException.
 */
package com.calrotec.sysven.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ParametresDAO {

    private SharedPreferences preferences = null;



    public ParametresDAO(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }



    /**
     * Each getX default applies only when the key has never been written. These defaults, not the
     * Parametres field initializers, are what a first init produces.
     */
    public Parametres llegir() {

        Parametres par = new Parametres();

        par.setId(preferences.getInt("id", 0));
        par.setDiesHistoricComandes(preferences.getInt("diesHistoricComandes", 120));
        par.setOrdreAlfaHistoric(preferences.getString("ordreAlfaHistoric", "N"));

        par.setDbNom(preferences.getString("dbNom", "PRIGEST"));
        par.setDbHost(preferences.getString("dbHost", "localhost"));
        par.setDbPort(preferences.getInt("dbPort", 7707));
        par.setDbUsuari(preferences.getString("dbUsuari", "USER"));
        par.setDbContrasenya(preferences.getString("dbContrasenya", ""));
        par.setComIpLocal(preferences.getString("comIpLocal", "192.168.1.10"));
        par.setComPortLocal(preferences.getInt("comPortLocal", 4407));
        par.setComIpRemota(preferences.getString("comIpRemota", ""));
        par.setComPortRemot(preferences.getInt("comPortRemot", 4407));
        par.setTeclatNumericCodiArticle(preferences.getString("teclatNumericCodiArticle", "N"));
        par.setImpressora(preferences.getString("impressora", "BlueTooth Printer"));

        return par;
    }



    /**
     * Every Integer getter is unboxed by putInt, so a null dbPort, comPortLocal, comPortRemot or
     * diesHistoricComandes would throw here. getId alone substitutes 0 for null.
     */
    public void gravar(Parametres par) {

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("id", par.getId());
        editor.putInt("diesHistoricComandes", par.getDiesHistoricComandes());
        editor.putString("ordreAlfaHistoric", par.getOrdreAlfaHistoric());

        editor.putString("dbNom", par.getDbNom());
        editor.putString("dbHost", par.getDbHost());
        editor.putInt("dbPort", par.getDbPort());
        editor.putString("dbUsuari", par.getDbUsuari());
        editor.putString("dbContrasenya", par.getDbContrasenya());
        editor.putString("comIpLocal", par.getComIpLocal());
        editor.putInt("comPortLocal", par.getComPortLocal());
        editor.putString("comIpRemota", par.getComIpRemota());
        editor.putInt("comPortRemot", par.getComPortRemot());
        editor.putString("teclatNumericCodiArticle", par.getTeclatNumericCodiArticle());
        editor.putString("impressora", par.getImpressora());
        // commit writes synchronously, so the values are on storage when gravar returns.
        editor.commit();
    }
}
