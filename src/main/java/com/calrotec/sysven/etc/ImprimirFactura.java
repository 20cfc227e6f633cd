/*
 * Prints one invoice as a receipt. The constructor reads the invoice's Albara lines and its CapFra
 * header by the same four keys. imprimir writes the company heading from the ParamPrigest invoice
 * header, then the invoice number, date and operator, and one entry per line with its article
 * description. It ends with the optional global discount, a tax summary per VAT rate and the
 * total. Nothing is written when there are no lines.
 */
package com.calrotec.sysven.etc;

import android.content.Context;

import com.calrotec.sysven.model.Albara;
import com.calrotec.sysven.model.AlbaraDAO;
import com.calrotec.sysven.model.Article;
import com.calrotec.sysven.model.ArticleDAO;
import com.calrotec.sysven.model.CapFra;
import com.calrotec.sysven.model.CapFraDAO;
import com.calrotec.sysven.model.DAO;
import com.calrotec.sysven.model.ParamPrigest;
import com.calrotec.sysven.model.ParamPrigestDAO;
import com.calrotec.sysven.model.Parametres;
import com.calrotec.sysven.model.Usuari;
import com.calrotec.sysven.model.UsuariDAO;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class ImprimirFactura {

    DAO dao;
    Impressora impressora;
    List<Albara> linies;
    CapFra capFra;

    /**
     * The same four keys select both the lines and the header, and the header is read even when
     * there are no lines.
     */
    public ImprimirFactura(Context ctx, Impressora impressora, Integer factEmp, Integer factSer, Integer factExe, Integer factNum) {
        this.impressora = impressora;
        dao = new DAO(ctx);
        linies = new AlbaraDAO(dao).listFactura(factEmp, factSer, factExe, factNum);
        capFra = new CapFraDAO(dao).find(factEmp, factSer, factExe, factNum);
    }

    public void imprimir() {
        String s;
        // dfDte and dfCnt drop trailing zeros (2.50 prints "2.5", 3 prints "3"), while dfNum
        // always shows two decimals with no grouping separator.
        DecimalFormat dfDte = new DecimalFormat("##0.##");
        DecimalFormat dfCnt = new DecimalFormat("##0.##");
        DecimalFormat dfNum = new DecimalFormat("######0.00");

        // si no hi ha registres sortir
        if (linies.size() <= 0) return;

        // reinicialitzar impressora
        impressora.reset();

        // imprimir capçalera
        ParamPrigest pp = new ParamPrigestDAO(dao).llegir();
        if (pp != null && pp.getCapFactura() != null && !pp.getCapFactura().isEmpty()) {
            Boolean primer = true;
            for (String linia: pp.getCapFactura().split("\n")) {
                if (primer) {
                    // primera linia (nom empresa)
                    primer = false;
                    impressora.setMode(0, false, true, true);
                    impressora.write("  " + Impressora.centrar(linia, 20) + "\n");
                } else {
                    // altres linies
                    impressora.setMode(0, false, false, false);
                    impressora.write ("    " + Impressora.centrar(linia, 40) + "\n");
                }
            }
        }
        impressora.setMode(0, false, false, false);

        // operari
        Integer codiUsuari = Parametres.getInstance().getId();
        Usuari u = new UsuariDAO(dao).find(codiUsuari);
        s = (u != null ? u.getNom() : "");

        // date factura
        String any = capFra.getFactData().substring(0,4);
        String mes = capFra.getFactData().substring(5,7);
        String dia = capFra.getFactData().substring(8,10);

        // caputalera
        impressora.write ("    " + "----------------------------------------\n");
        // The number comes from the first line and is zero-padded to six digits, so 42 prints
        // "000042".
        impressora.write ("    " + String.format("Factura: %06d\n", linies.get(0).getFactFactura()));
        impressora.write ("    " + String.format("Fecha: %s/%s/%s\n", dia, mes, any));

        // cuerpo
        impressora.write ("    " + String.format("Operario: %02d %-27.27s\n", codiUsuari, s));
        impressora.write ("    " + "----------------------------------------\n");

        // detall article
        for (Albara albara: linies) {
            // obtenir descripció de l'article
            Article art = new ArticleDAO(dao).find(albara.getDealArticle());

            // descripció de l'article (si no hi és posar '-')
            s = (art!=null ? art.getDescripcio() : "-");
            // The description padded or cut to 29 characters, plus a 10-wide amount, fills exactly
            // 40 columns.
            impressora.write("    " + String.format("%-29.29s %10.2f\n", s, albara.getDealImportIvaInclos()));

            // si la quantitat es diferent a 1 o bé tinc algún descomte, imprimir els preus
            if (albara.getDealQuantitat().compareTo(BigDecimal.ONE) != 0 ||
                albara.getDealDtec().compareTo(BigDecimal.ZERO)     != 0) {
                // A quantity of 2.5 at 3.20 with a 10 discount prints " 2.5 Uds. x 3.20,
                // Descuento: 10%"; %% writes a literal percent sign.
                s = String.format(" %s Uds. x %s",
                        dfCnt.format(albara.getDealQuantitat()),
                        dfNum.format(albara.getDealPreuVenda()));
                if (albara.getDealDtec().compareTo(BigDecimal.ZERO) != 0)
                    s = s + String.format(", Descuento: %s%%", dfDte.format(albara.getDealDtec()));
                impressora.write("    " + s + "\n");
            }
        }

        // Descomptes totals
        if (capFra.getFactDteC().compareTo(BigDecimal.ZERO) != 0) {
            impressora.write ("\n");
            // The label is right-aligned in 29 characters so that the discount amount lines up
            // under the line amounts.
            impressora.write ("    " + String.format("%29.29s %10.2f\n\n",
                    "Descuento: " + dfDte.format(capFra.getFactDteC()) + "%",
                    capFra.getFactImportDteC()));
        }

        // resum de factura
        impressora.setMode(0, false, false, false);
        impressora.write ("    " + "----------------------------------------\n");
        impressora.write ("    " + "          B.Imponible     IVA      Total\n");
        // A VAT row prints only when its base's absolute value exceeds 0.004, i.e. when it would
        // not show as 0.00. abs keeps negative bases, so -5.00 prints and 0.003 does not.
        BigDecimal lindar = new BigDecimal("0.004");

        if (capFra.getFactBase1().abs().compareTo(lindar) > 0)
            impressora.write("    " + String.format("%-10.10s %10.2f %7.2f %10.2f\n",
                    "IVA " + String.format("%2.0f", capFra.getFactPIva1()) + "%",
                    capFra.getFactBase1(),
                    capFra.getFactImportIva1(),
                    capFra.getFactBase1().add(capFra.getFactImportIva1())));
        if (capFra.getFactBase2().abs().compareTo(lindar) > 0)
            impressora.write("    " + String.format("%-10.10s %10.2f %7.2f %10.2f\n",
                    "IVA " + String.format("%2.0f", capFra.getFactPIva2()) + "%",
                    capFra.getFactBase2(),
                    capFra.getFactImportIva2(),
                    capFra.getFactBase2().add(capFra.getFactImportIva2())));
        if (capFra.getFactBase3().abs().compareTo(lindar) > 0)
            impressora.write("    " + String.format("%-10.10s %10.2f %7.2f %10.2f\n",
                    "IVA " + String.format("%2.0f", capFra.getFactPIva3()) + "%",
                    capFra.getFactBase3(),
                    capFra.getFactImportIva3(),
                    capFra.getFactBase3().add(capFra.getFactImportIva3())));
        if (capFra.getFactBaseExempta().abs().compareTo(lindar) > 0)
            impressora.write("    " + String.format("%-10.10s %10.2f         %10.2f\n",
                    "IVA Exento",
                    capFra.getFactBaseExempta(),
                    capFra.getFactBaseExempta()));
        impressora.write("    " + "----------------------------------------\n");
        impressora.write("    " + "                              ----------\n");
        impressora.setMode(0, true, true, false);
        // The total is the stored header total, not a sum of the rows above.
        impressora.write("    " + String.format("%29.29s %10.2f\n",
                "Total",
                capFra.getFactTotal()));

        // línies de marro
        impressora.write("\n\n\n");
    }
}
