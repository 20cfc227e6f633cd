/*
 * DialogFragment wrapping a DatePickerDialog that opens on today and forbids later dates. It
 * passes the picked day to the registered OnDateSetListener as a day-month-year string separated
 * by dashes.
 */
package com.calrotec.sysven.etc;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import com.calrotec.sysven.R;

import java.util.Calendar;

public class DateDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface OnDataSetListener{
    	public void onDateSet(String dateSetString);
    }

    DatePickerDialog tpd;
    OnDateSetListener dateSetListener;
    Integer dia;
    Integer mes;
    Integer any;
    String titol;

    public void setOnDateListener (OnDateSetListener d){
        dateSetListener = d;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        dia = c.get(Calendar.DAY_OF_MONTH);
        mes = c.get(Calendar.MONTH);
        any 	= c.get(Calendar.YEAR);

        // Create a new instance of DatePickerDialog and return it
        tpd = new DatePickerDialog(getActivity(), this, any, mes, dia);
        // The maximum date is now, so no future day can be chosen.
        tpd.getDatePicker().setMaxDate(c.getTimeInMillis());

        // titol is read here, so it must be assigned before the dialog is created.
        tpd.setTitle(titol);

        // The positive button uses the dialog itself as its click listener, so the picker's own
        // handling reports the date to onDateSet.
        tpd.setButton(DatePickerDialog.BUTTON_POSITIVE,
        		 getActivity().getString(R.string.acceptar), tpd);

        // With a null listener, cancel just closes the dialog.
        tpd.setButton(DatePickerDialog.BUTTON_NEGATIVE,
        		getActivity().getString(R.string.cancel_lar), (DialogInterface.OnClickListener)null);

        return tpd;
    }

    @Override
    public void onDateSet(DatePicker view, int anyI, int mesI, int diaI) {
        // The picker's month is zero-based, hence the +1. Day, month and year are zero-padded to
        // two, two and four digits. With no listener set, the choice is dropped.
        if (dateSetListener != null)
            dateSetListener.onDateSet(String.format("%02d-%02d-%04d", diaI, mesI+1, anyI));
    }
    
    public interface OnDateSetListener{
    	public void onDateSet(String dateSetString);
    }
}
