/*
 * Adds or edits one article line on a delivery note or on an order, and keeps the affected totals
 * up to date. The user types an article code or picks one from ArticlesActivity, and the code
 * field's watcher looks the article up. ompleArticle and omplePreu then fill the description,
 * price, discount and amount, pricing through the Utils exception routines in calculPreu. The
 * fields article and preu are shared by every handler, and the buscarArticle flag stops the
 * screen's own writes to the code field from starting a new lookup. On accept, an order line is
 * inserted or updated, or a new delivery-note line is saved, after which the invoice or note total
 * and the article's stock reservation are recalculated.
 */
package com.calrotec.sysven;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calrotec.sysven.etc.MutableDouble;
import com.calrotec.sysven.etc.MutableInteger;
import com.calrotec.sysven.etc.MutableString;
import com.calrotec.sysven.etc.Preu;
import com.calrotec.sysven.etc.Scaler;
import com.calrotec.sysven.etc.Utils;
import com.calrotec.sysven.model.Albara;
import com.calrotec.sysven.model.AlbaraDAO;
import com.calrotec.sysven.model.Article;
import com.calrotec.sysven.model.ArticleDAO;
import com.calrotec.sysven.model.CapFraDAO;
import com.calrotec.sysven.model.Client;
import com.calrotec.sysven.model.Comanda;
import com.calrotec.sysven.model.DAO;
import com.calrotec.sysven.model.FacturaDAO;
import com.calrotec.sysven.model.LiniaComanda;
import com.calrotec.sysven.model.LiniaComandaDAO;
import com.calrotec.sysven.model.Parametres;
import com.calrotec.sysven.model.ParametresDAO;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Screen for adding one article line to the delivery note passed in as "ALBARA" for the client
 * passed in as "CLIENT". Both extras are read without a null check and are used when pricing and
 * saving. From LiniesComandaActivity it gets "COMANDA" instead of "ALBARA" (and "LINIACOMANDA" to
 * edit a line): the price is taken at the order's date and the line is saved to the order.
 */
public class EntradaArticlesActivity extends AppCompatActivity {
    /**
     * One database helper, opened in onCreate and shared by every DAO built on this screen. It is
     * closed in onDestroy, so no DAO may be used after that.
     */
    DAO dao;
    private Button acceptarButton;
    private Button menysButton;
    private Button mesButton;
    private EditText codiArticleTextView;
    private TextView descripcioTextView;
    private EditText preuEditText;
    private EditText dteEditText;
    private TextView unitatsTextView;
    private TextView importTextView;
    private TextView textDteTextView;

    /**
     * The article matched by the current code, or null when the code is empty or unknown. Accept
     * refuses to save while it is null.
     */
    private Article article = null;
    private Button cancelButton;
    private ImageButton buscarButton;

    private Client client;
    /**
     * The delivery-note row received from the caller. Each new line copies its header keys, and
     * its invoice number decides which total is recalculated.
     */
    private Albara liniaAlbara;
    // Des de LiniesComandaActivity: la comanda i, en editar, la línia
    private Comanda comanda;
    /**
     * When set, onCreate prefills the code and units from it, and accept updates this line instead
     * of inserting a new one.
     */
    private LiniaComanda liniaComanda;
    /**
     * Cached price for the current article. It is reset to null whenever the article changes so
     * that omplePreu recalculates it, and it is kept across changes of units unless the article
     * has price scales.
     */
    Preu preu = null;
    Parametres parametres;

    /**
     * While false, the code-field watcher skips the lookup. ompleArticle and buida clear it around
     * their own setText calls; otherwise those writes would start another lookup that resets
     * article and preu.
     */
    boolean buscarArticle = true;
    static final int ARTICLES_ACTIVITY = 100;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entrada_articles);
        Scaler.scaleLayout(getApplicationContext(), 600, 1024, findViewById(R.id.entrada_main), false, 1);

        dao = new DAO(getBaseContext());

        // Read before the code field is set up, because the field's input type depends on it.
        parametres = new ParametresDAO(getApplicationContext()).llegir();

        setTitle(getText(R.string.app_name) + " - " + getText(R.string.entrada_articles));

        client = (Client) getIntent().getSerializableExtra("CLIENT");
        liniaAlbara = (Albara) getIntent().getSerializableExtra("ALBARA");
        // Null in the delivery-note flow. When present it supplies the pricing date and sends
        // accept down the order-line path.
        comanda = (Comanda) getIntent().getSerializableExtra("COMANDA");
        liniaComanda = (LiniaComanda) getIntent().getSerializableExtra("LINIACOMANDA");


        codiArticleTextView = (EditText) findViewById(R.id.entrada_codiArticleTextView);
        // Only "S" gives a numeric keypad; any other value, null included, gives a text keyboard.
        if ("S".equals(parametres.getTeclatNumericCodiArticle())) {
            codiArticleTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            codiArticleTextView.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        codiArticleTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs a lookup on every keystroke. A partial code that matches nothing calls
                // buida(false), which clears the description, price and discount and resets units
                // to "1" but leaves the typed code in place.
                if (buscarArticle) {
                    ArticleDAO articleDAO = new ArticleDAO(dao);
                    article = articleDAO.find(codiArticleTextView.getText().toString());
                    if (article != null) {
                        // Dropped so that omplePreu prices the new article instead of reusing the
                        // previous article's price.
                        preu = null;
                        ompleArticle(false);
                    } else {
                        buida(false);
                    }
                }
            }
        });
        codiArticleTextView.requestFocus();
        descripcioTextView = (TextView) findViewById(R.id.entrada_descripcioTextView);
        preuEditText = (EditText) findViewById(R.id.entrada_preuEditText);
        // The price cannot be typed; it only ever comes from calculPreu.
        preuEditText.setEnabled(false);
        textDteTextView = (TextView) findViewById(R.id.entrada_textDteTextView);
        // The discount label and field start hidden, but omplePreu still writes to them.
        textDteTextView.setVisibility(View.INVISIBLE);
        dteEditText = (EditText) findViewById(R.id.entrada_dteEditText);
        dteEditText.setVisibility(View.INVISIBLE);
        buscarButton = (ImageButton) findViewById(R.id.entrada_buscarButton);
        buscarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EntradaArticlesActivity.this, ArticlesActivity.class);
                // The chosen code comes back through onActivityResult under the same request code.
                startActivityForResult(intent, ARTICLES_ACTIVITY);
            }
        });
        unitatsTextView = (TextView) findViewById(R.id.entrada_unitatsTextView);
        unitatsTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reprices on every change to the units text, including changes made by the
                // buttons, by buida and by onActivityResult.
                omplePreu();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mesButton = (Button) findViewById(R.id.entrada_mesButton);
        mesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Double quantitat;
                try {
                    quantitat = Double.valueOf(unitatsTextView.getText().toString());
                } catch (Exception e) {
                    // Unes unitats buides o no numèriques compten com a 0
                    quantitat = (double) 0;
                }
                // The text is written back with Double.toString, so "1" becomes "2.0" and "2.5"
                // becomes "3.5". The setText also fires the units watcher, which calls omplePreu
                // before the explicit call below.
                quantitat += 1;
                unitatsTextView.setText(quantitat.toString());
                omplePreu();
            }
        });
        menysButton = (Button)

                findViewById(R.id.entrada_menysButton);

        menysButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Double quantitat;
                try {
                    quantitat = Double.valueOf(unitatsTextView.getText().toString());
                } catch (Exception e) {
                    // Unes unitats buides o no numèriques compten com a 0
                    quantitat = (double) 0;
                }
                // There is no lower bound here: "0.0" becomes "-1.0".
                quantitat -= 1;
                unitatsTextView.setText(quantitat.toString());
                omplePreu();
            }
        });
        importTextView = (TextView) findViewById(R.id.entrada_importTextView);
        cancelButton = (Button)

                findViewById(R.id.entrada_cancelar);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        acceptarButton = (Button)

                findViewById(R.id.entrada_acceptar);

        acceptarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order (article, then the price text, then the units), and the
                // first one that fails focuses its field and stops the save.
                if (article != null) {
                    if (preuEditText.getText() == null || preuEditText.getText().length() == 0) {
                        Toast toast = Toast.makeText(EntradaArticlesActivity.this, R.string.Cal_entrar_un_preu, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        preuEditText.requestFocus();
                        return;
                    }
                } else {
                    // Sense article (codi buit o que no existeix) no hi ha preu: no es grava res
                    Toast toast = Toast.makeText(EntradaArticlesActivity.this, R.string.Cal_entrar_un_article, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    codiArticleTextView.requestFocus();
                    return;
                }
                BigDecimal quantitat;
                try {
                    // "2.0" parses, while an empty or non-numeric text throws
                    // NumberFormatException and stops the save.
                    quantitat = new BigDecimal(unitatsTextView.getText().toString());
                } catch (NumberFormatException e) {
                    Toast toast = Toast.makeText(EntradaArticlesActivity.this, R.string.valor_no_valid, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    unitatsTextView.requestFocus();
                    return;
                }
                // preu was set by omplePreu when the article was found. The saved prices come from
                // it and not from the price field's text.
                BigDecimal preuSenseIva = preu.getPreu();
                BigDecimal preuAmbIva = preu.getPreuIva();
                // Neither amount is rounded here: 3 units at a net price of 2.50 give 7.50, and at
                // 3.025 with VAT give 9.075.
                BigDecimal import_ = quantitat.multiply(preuSenseIva);
                BigDecimal importIvaInclos = quantitat.multiply(preuAmbIva);
                // This branch returns before any delivery-note code runs, so liniaAlbara is never
                // read when an order is given.
                if (comanda != null) {
                    // Línia de comanda: nova (NOVALINIA) o la que s'edita (EDITARLINIA)
                    LiniaComanda lc = liniaComanda != null ? liniaComanda : new LiniaComanda().setCodiComanda(comanda.getCodiComanda());
                    // An order line stores the net price, the net amount, and the discount type
                    // and value from preu; the VAT-inclusive values are not stored.
                    lc.setCodiArticle(article.getCodiArticle()).setDescripcio(article.getDescripcio()).setUnitats(quantitat)
                            .setMesura(article.getMesura()).setPreu(preuSenseIva).setTipusDte(preu.getTipusDte())
                            .setDte(preu.getDte()).setImportLinia(import_);
                    // Chosen by whether a line was passed in: an existing line is updated in place
                    // and any other is inserted as new.
                    if (liniaComanda != null) new LiniaComandaDAO(dao).actualitzarLinia(lc);
                    else new LiniaComandaDAO(dao).gravarNovaLinia(lc);
                    finish();
                    return;
                }
                // The new row copies the note keys, client, date, header discounts, invoice keys
                // and client order from the passed row, so it joins the same note and invoice.
                Albara albara = new Albara();
                albara.setAlbaAlbara(liniaAlbara.getAlbaAlbara());
                albara.setAlbaCanal(liniaAlbara.getAlbaCanal());
                albara.setAlbaDiari(liniaAlbara.getAlbaDiari());
                albara.setAlbarAny(liniaAlbara.getAlbarAny());
                albara.setAlbaClient(liniaAlbara.getAlbaClient());
                albara.setAlbaData(liniaAlbara.getAlbaData());
                albara.setAlbaDtec(liniaAlbara.getAlbaDtec());
                albara.setAlbaDtepp(liniaAlbara.getAlbaDtepp());
                albara.setFactFactura(liniaAlbara.getFactFactura());
                albara.setFactCanal(liniaAlbara.getFactCanal());
                albara.setFactAny(liniaAlbara.getFactAny());
                albara.setFactDiari(liniaAlbara.getFactDiari());
                albara.setClieOrdre(liniaAlbara.getClieOrdre());

                albara.setDealDetall(0);
                // The code is taken from the field's text, which is the text the lookup matched.
                albara.setDealArticle(codiArticleTextView.getText().toString());
                albara.setDealQuantitat(quantitat);
                albara.setDealPreuVenda(preuSenseIva);
                albara.setDealPreuIvaInclos(preuAmbIva);
                // Delivery-note lines are saved with a zero line discount; the discount in preu is
                // only written on order lines.
                albara.setDealDtec(new BigDecimal("0"));
                albara.setDealImport(import_);
                albara.setDealImportIvaInclos(importIvaInclos);
                albara.setDealOrdrenacio(9999);
                albara.setEntregat(false);
                albara.setEsborrat(false);
                albara.setNovaLinia(true);
                albara.setQuantitatCanviada(false);
                albara.setEstocReserva("N");
                albara.setQuantitatInicial(BigDecimal.ZERO);

                AlbaraDAO albaraDAO = new AlbaraDAO(dao);
                albaraDAO.persist(albara);
                // A null or zero invoice number means the note is not yet invoiced. In that case
                // the note total is recomputed and written against the note's keys; otherwise the
                // invoice is recalculated from its own keys.
                if (liniaAlbara.getFactFactura() == null || liniaAlbara.getFactFactura().equals(0)) {
                    BigDecimal totalFactura = albaraDAO.totalAlbara(liniaAlbara);
                    FacturaDAO facturaDAO = new FacturaDAO(dao);
                    facturaDAO.canviarImport(liniaAlbara.getAlbaAlbara(), liniaAlbara.getAlbaCanal(), liniaAlbara.getAlbarAny(), liniaAlbara.getAlbaDiari(), totalFactura);
                } else {
                    CapFraDAO capFraDAO = new CapFraDAO(dao);
                    capFraDAO.recalcularFactura(liniaAlbara.getFactFactura(), liniaAlbara.getFactCanal(), liniaAlbara.getFactAny(), liniaAlbara.getFactDiari());
                }
                // Runs after the totals, for the article just saved.
                albaraDAO.recalculEstocReserva(albara.getDealArticle());
                codiArticleTextView.requestFocus();
                buida(true);
                finish();
            }
        });
        // The code is set first so that its watcher finds the article and prices it. Setting the
        // units then reprices with the stored quantity, because omplePreu does nothing while
        // article is null.
        if (liniaComanda != null) {
            codiArticleTextView.setText(liniaComanda.getCodiArticle());
            unitatsTextView.setText(String.valueOf(liniaComanda.getUnitats().doubleValue()));
        }
    }

    /**
     * Shows units times the VAT-inclusive price, using the default locale's separators: 2 units at
     * 3.025 give 6.05. When preu is null the field is left as it is, and any parse failure blanks
     * it.
     */
    private void calculaImport() {
        try {
            BigDecimal quantitat = new BigDecimal(unitatsTextView.getText().toString());
            if (preu != null) {
                BigDecimal preuAmbIva = preu.getPreuIva();
                BigDecimal imp = quantitat.multiply(preuAmbIva);
                DecimalFormat format = new DecimalFormat("#,##0.00");
                importTextView.setText(format.format(imp));
            }
        } catch (Exception e) {
            importTextView.setText("");
        }
    }

    /**
     * When the units do not parse, the price is computed for 1 unit. A price is recalculated only
     * when none is cached or the article uses price scales, because only then can a new quantity
     * change it.
     */
    private void omplePreu() {
        if (article != null) {
            Double quantitat;
            try {
                quantitat = Double.valueOf(unitatsTextView.getText().toString());
            } catch (Exception e) {
                quantitat = (double) 1;
            }
            if (preu == null || preu.isEscalatDePreus()) {
                preu = calculPreu(quantitat);
                // For any flag value other than "N", null included, the field shows 0.00, while
                // preu keeps the computed price that accept saves.
                if ("N".equals(article.getPeixFresc())) {
                    preuEditText.setText(Utils.format("######0.00", preu.getPreuIva().doubleValue()).trim());
                } else {
                    preuEditText.setText(Utils.format("######0.00", (double) 0));
                }
            }
            // Discount type 3 gets its own label and three decimals; every other type shows two.
            if (preu.getTipusDte() == 3) {
                textDteTextView.setText(R.string.iu_);
                dteEditText.setText(Utils.format("#0.000", preu.getDte().doubleValue()).trim());
            } else {
                textDteTextView.setText(R.string.dte);
                dteEditText.setText(Utils.format("#0.00", preu.getDte().doubleValue()).trim());
            }
            calculaImport();
        }
    }

    /**
     * The code field is written only when omplirCodiArticle is true, which is the search-result
     * path, where the field does not yet hold the code. The guard flag keeps that write from
     * triggering a second lookup.
     */
    private void ompleArticle(boolean omplirCodiArticle) {
        buscarArticle = false;
        if (article != null) {
            if (omplirCodiArticle) {
                codiArticleTextView.setText(article.getCodiArticle());
            }
            descripcioTextView.setText(article.getDescripcio());
            omplePreu();
        }
        buscarArticle = true;
    }

    /**
     * buidaArticle also clears the code text. Resetting units to "1" fires the units watcher,
     * which finds article null and changes nothing.
     */
    private void buida(boolean buidaArticle) {
        buscarArticle = false;
        preu = null;
        article = null;
        if (buidaArticle) {
            codiArticleTextView.setText("");
        }
        descripcioTextView.setText("");
        preuEditText.setText("");
        dteEditText.setText("");
        unitatsTextView.setText("1");

        buscarArticle = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is displayed.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_entrada_articles_esborrarLinia) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.segur_que_vol_esborrar_l_article_de_la_comanda_)
                    .setCancelable(false)
                    .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Only delivery-note lines are handled here. The row is flagged as
                            // deleted and saved through updateId instead of being removed, and the
                            // same total recalculation as accept follows. The screen closes
                            // whichever case applies.
                            if (liniaAlbara != null) {
                                liniaAlbara.setEsborrat(true);
                                AlbaraDAO albaraDAO = new AlbaraDAO(dao);
                                albaraDAO.updateId(liniaAlbara);
                                if (liniaAlbara.getFactFactura() == null || liniaAlbara.getFactFactura().equals(0)) {
                                    BigDecimal totalFactura = albaraDAO.totalAlbara(liniaAlbara);
                                    FacturaDAO facturaDAO = new FacturaDAO(dao);
                                    facturaDAO.canviarImport(liniaAlbara.getAlbaAlbara(), liniaAlbara.getAlbaCanal(), liniaAlbara.getAlbarAny(), liniaAlbara.getAlbaDiari(), totalFactura);
                                } else {
                                    CapFraDAO capFraDAO = new CapFraDAO(dao);
                                    capFraDAO.recalcularFactura(liniaAlbara.getFactFactura(), liniaAlbara.getFactCanal(), liniaAlbara.getFactAny(), liniaAlbara.getFactDiari());
                                }
                                Toast toast = Toast.makeText(EntradaArticlesActivity.this, R.string.linia_esborrada, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ARTICLES_ACTIVITY) {
            // Coming back without a choice leaves the current article as it was.
            if (data != null && data.hasExtra("CODIARTICLE")) {
                ArticleDAO articleDAO = new ArticleDAO(dao);
                // If the code is not found, article becomes null; ompleArticle then does nothing
                // and the old description stays on screen, but accept is blocked.
                article = articleDAO.find(data.getStringExtra("CODIARTICLE"));
                preu = null;
                ompleArticle(true);
                // Resets the quantity after the article is filled in, and its watcher reprices for
                // 1 unit.
                unitatsTextView.setText("1");
            }
        }
    }

    /**
     * Prices the current article for the client at the given quantity. Exceptions are opened for
     * the client's second tariff at the pricing date and computed for the article's family, group
     * and subgroup. The price is then fetched twice with the first tariff: once from the net
     * prices 1 to 5 and once from the VAT-inclusive prices 1 to 5.
     */
    private Preu calculPreu(Double quantitat) {
        Integer codi = client.getCodiClient();

        // El preu sempre surt de la primera tarifa; les excepcions s'obren amb la tarifa 2.
        String tarifa = client.getTarifa1();

        // Output holders that the Utils calls fill in. tipusDte, dte and textDte are shared by
        // both calls, so the values from the second call are the ones returned.
        MutableDouble preuPerCalcular = new MutableDouble();
        MutableDouble preuPerCalcularAmbIva = new MutableDouble();
        MutableString textDte = new MutableString();
        MutableInteger tipusDte = new MutableInteger();
        MutableDouble dte = new MutableDouble();

        // The pricing date is the order's date as given, or the note's date with its hyphens
        // removed.
        Utils.cetObrirExcepcions(dao, codi, client.getTarifa2(), comanda != null ? comanda.getData() : liniaAlbara.getAlbaData().replace("-", ""));

        Utils.cetCalcularExcepcions(dao, article.getCodiArticle(), article.getFamilia(), article.getGrup(), article.getSubgrup());

        Utils.cetObtenirPreuExcepcions(
                preuPerCalcular, tipusDte, dte,
                textDte, tarifa, quantitat,
                article.getPreu1().doubleValue(), article.getPreu2().doubleValue(), article.getPreu3().doubleValue(),
                article.getPreu4().doubleValue(), article.getPreu5().doubleValue(), article.getPmp().doubleValue(),
                article.getUltimPreuCost().doubleValue(), article.getDte().doubleValue(), 3);

        Utils.cetObtenirPreuExcepcions(
                preuPerCalcularAmbIva, tipusDte, dte,
                textDte, client.getTarifa1(), quantitat,
                article.getPreuIva1().doubleValue(), article.getPreuIva2().doubleValue(), article.getPreuIva3().doubleValue(),
                article.getPreuIva4().doubleValue(), article.getPreuIva5().doubleValue(), article.getPmp().doubleValue(),
                article.getUltimPreuCost().doubleValue(), article.getDte().doubleValue(), 3);

        // The scale flag stored in the result decides whether omplePreu recalculates the price on
        // later changes of units.
        return new Preu(preuPerCalcular.getVal().doubleValue(), preuPerCalcularAmbIva.getVal().doubleValue(), tipusDte.getVal(), dte.getVal().doubleValue(), textDte.getVal(), Utils.getCetHiHaEscalatsArticle());
    }

    @Override
    protected void onDestroy() {
        // Closing here ends the use of every DAO built on this helper during the screen's life.
        if(dao!=null)
            dao.close();
        super.onDestroy();
    }
}
