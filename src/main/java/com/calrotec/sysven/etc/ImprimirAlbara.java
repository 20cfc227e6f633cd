/*
 * Prints the lines of one albarà, identified by alba, on an Impressora. The constructor loads the
 * lines through AlbaraDAO. imprimir writes a header from the ParamPrigest heading text, the albarà
 * number, the date and the operator. It then prints one row per article with its
 * getDealImportIvaInclos amount, an optional quantity and discount line, and the summed total.
 */
package com.calrotec.sysven.etc;

import android.content.Context;

import com.calrotec.sysven.model.Albara;
import com.calrotec.sysven.model.AlbaraDAO;
import com.calrotec.sysven.model.Article;
import com.calrotec.sysven.model.ArticleDAO;
import com.calrotec.sysven.model.DAO;
import com.calrotec.sysven.model.ParamPrigest;
import com.calrotec.sysven.model.ParamPrigestDAO;
import com.calrotec.sysven.model.Parametres;
import com.calrotec.sysven.model.Usuari;
import com.calrotec.sysven.model.UsuariDAO;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class ImprimirAlbara {

	Impressora impressora;
	List<Albara> linies;
	DAO dao;

	public ImprimirAlbara(Context context, Impressora impressora, Integer alba) {
		this.impressora = impressora;
		
		dao	= new DAO(context);
		// The lines are read once, here. imprimir works on this list and prints nothing if it is
		// empty.
		linies	= new AlbaraDAO(dao).listAlbara(alba, false);
		
	}

	public void imprimir() {
		
		DecimalFormat dfDte = new DecimalFormat("##0.##");
		DecimalFormat dfCnt = new DecimalFormat("##0.##");
		DecimalFormat dfNum = new DecimalFormat("######0.00");

		if (linies.size() > 0) {
			impressora.reset();
			
			ParamPrigest paramPrigest = new ParamPrigestDAO(dao).llegir();
			if ((paramPrigest != null) && (paramPrigest.getCapAlbara() != null) && !paramPrigest.getCapAlbara().isEmpty()) {
				// This local array shadows the linies field inside this block. Each heading line
				// is one entry.
				String linies[] = paramPrigest.getCapAlbara().split("\n");
				boolean primeraLinia = true;
				for (String linia : linies) {
					if (primeraLinia) {
						// The first heading line is printed in double height and width, centred in
						// 20 characters after a 2-space indent. Double width makes that span the
						// same 44 columns as the 4 + 40 of the normal-size lines that follow.
						impressora.setMode(0, false, true, true);
						impressora.write("  " + Impressora.centrar(linia, 20) + "\n");
					}
					else {
						impressora.setMode(0, false, false, false);
						impressora.write("    " + Impressora.centrar(linia, 40) + "\n");
					}
					primeraLinia = false;
				}
			}

			// Operator id from Parametres. The name stays empty when no user matches it.
			Integer id 	= Parametres.getInstance().getId();
			String nomUsuari = "";
			Usuari usuari = new UsuariDAO(dao).find(id);
			if (usuari != null) { nomUsuari	= usuari.getNom(); }

			// The date is cut from the first line by fixed offsets: year at 0 to 3, month at 5 and
			// 6, day at 8 and 9. It is printed as day/month/year.
			String any = linies.get(0).getAlbaData().substring(0,4); 
			String mes = linies.get(0).getAlbaData().substring(5,7); 
			String dia = linies.get(0).getAlbaData().substring(8,10); 

			impressora.setMode(0, false, false, false);
			impressora.write("    " + "----------------------------------------\n");
			impressora.write("    " + String.format("Albaran: %06d\n", linies.get(0).getAlbaAlbara()));
			impressora.write("    " + String.format("Fecha: %s/%s/%s\n", dia, mes, any));
			impressora.write("    " + String.format("Operario: %02d %-27.27s\n", id, nomUsuari));
			impressora.write("    " + "----------------------------------------\n");

			BigDecimal total = BigDecimal.ZERO;
			for (Albara linia : linies) {
				String nomArticle = linia.getDealArticle(); 
				Article article = new ArticleDAO(dao).find(nomArticle);
				if (article != null) {
					nomArticle = article.getDescripcio();
				}
				else {
					nomArticle = "-";
				}
				// The description, padded or cut to 29 characters, plus one space and a 10-wide
				// amount, makes 40 columns, matching the dashed rules. Articles that are not found
				// print as a dash.
				impressora.write("    " + String.format("%-29.29s %10.2f\n", nomArticle, linia.getDealImportIvaInclos()));
				// Example: 2 units at 3.5 with a discount of 10 print " 2 Uds. x 3.50, Descuento:
				// 10%". One unit without a discount prints no second line.
				if (linia.getDealQuantitat().compareTo(BigDecimal.ONE) != 0 || linia.getDealDtec().compareTo(BigDecimal.ZERO) != 0) {
					impressora.write("    " + String.format(" %s Uds. x %s", dfCnt.format(linia.getDealQuantitat()), dfNum.format(linia.getDealPreuVenda())));
					if (linia.getDealDtec().compareTo(BigDecimal.ZERO) != 0) {
						impressora.write(String.format(", Descuento: %s%%", dfDte.format(linia.getDealDtec())));
					}
					impressora.write("\n");
				}
				total	= total.add(linia.getDealImportIvaInclos());
			}

			impressora.write("    " + "                              ----------\n");
			// Only bold and double height are set, so the total keeps the 40-column layout with
			// its amount under the amounts above.
			impressora.setMode(0, true, true, false);
			impressora.write("    " + String.format("%29.29s %10.2f\n", "Total", total));

			// Three trailing line feeds advance the paper after the total.
			impressora.write("\n\n\n");
		}
	}
	

}
