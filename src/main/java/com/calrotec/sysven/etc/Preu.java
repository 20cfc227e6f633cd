package com.calrotec.sysven.etc;

import java.math.BigDecimal;

/**
 * Preu calculat d'un article per a un client: preu sense i amb IVA, descompte i si l'article té
 * escalats de preus per quantitat (llavors cal recalcular-lo quan canvia la quantitat).
 */
public class Preu {
    private final BigDecimal preu;
    private final BigDecimal preuIva;
    private final int tipusDte;
    private final BigDecimal dte;
    private final String textDte;
    private final boolean escalatDePreus;

    public Preu(double preu, double preuIva, int tipusDte, double dte, String textDte, boolean escalatDePreus) {
        this.preu = new BigDecimal(preu);
        this.preuIva = new BigDecimal(preuIva);
        this.tipusDte = tipusDte;
        this.dte = new BigDecimal(dte);
        this.textDte = textDte;
        this.escalatDePreus = escalatDePreus;
    }

    public BigDecimal getPreu() {
        return preu;
    }

    public BigDecimal getPreuIva() {
        return preuIva;
    }

    public int getTipusDte() {
        return tipusDte;
    }

    public BigDecimal getDte() {
        return dte;
    }

    public String getTextDte() {
        return textDte;
    }

    public boolean isEscalatDePreus() {
        return escalatDePreus;
    }
}
