package com.calrotec.sysven.etc;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Escala les pantalles, dissenyades per a una pantalla d'una mida donada (600 x 1024), a la mida
 * de la pantalla real: mides de text, amples, alts, marges i separacions.
 */
public class Scaler {

    private static float escala = 1;

    /**
     * Calcula l'escala de la pantalla real respecte a la del disseny (multiplicada per factor) i
     * escala la vista i tots els seus fills. Amb nomesText només s'escalen les mides de text.
     */
    public static void scaleLayout(Context context, int ampleDisseny, int altDisseny, View vista,
                                   boolean nomesText, float factor) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        escala = Math.min((float) dm.widthPixels / ampleDisseny, (float) dm.heightPixels / altDisseny) * factor;
        scaleLayout(context, vista, nomesText);
    }

    /** Escala la vista i els seus fills amb l'última escala calculada. */
    public static void scaleLayout(Context context, View vista, boolean nomesText) {
        if (vista == null)
            return;
        if (vista instanceof TextView) {
            TextView tv = (TextView) vista;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * escala);
        }
        if (!nomesText) {
            ViewGroup.LayoutParams lp = vista.getLayoutParams();
            if (lp != null) {
                if (lp.width > 0)
                    lp.width = Math.round(lp.width * escala);
                if (lp.height > 0)
                    lp.height = Math.round(lp.height * escala);
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                    mlp.setMargins(Math.round(mlp.leftMargin * escala), Math.round(mlp.topMargin * escala),
                            Math.round(mlp.rightMargin * escala), Math.round(mlp.bottomMargin * escala));
                }
            }
            vista.setPadding(Math.round(vista.getPaddingLeft() * escala), Math.round(vista.getPaddingTop() * escala),
                    Math.round(vista.getPaddingRight() * escala), Math.round(vista.getPaddingBottom() * escala));
        }
        if (vista instanceof ViewGroup) {
            ViewGroup grup = (ViewGroup) vista;
            for (int i = 0; i < grup.getChildCount(); i++)
                scaleLayout(context, grup.getChildAt(i), nomesText);
        }
    }
}
