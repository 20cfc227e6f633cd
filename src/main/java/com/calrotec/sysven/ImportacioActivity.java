/*
 * Lists the expeditions for a chosen date and the current representative, and imports the delivery
 * notes of the ones the user ticks. Each slow step builds a MyBridge from the Parametres settings
 * on a background thread and calls a DAO sync method that reports through one of three Handlers.
 * Those Handlers were created in onCreate, so they run on the main thread, where they dismiss the
 * shared progress dialog and refresh the list or show an alert. The ticked ids live in exps, which
 * the list rows, the import button and carregarExpedicio all share. On start, the route check and
 * the first expedition load run at the same time.
 */
package com.calrotec.sysven;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calrotec.sysven.etc.DateDialog;
import com.calrotec.sysven.etc.MyBridge;
import com.calrotec.sysven.etc.Scaler;
import com.calrotec.sysven.etc.Utils;
import com.calrotec.sysven.model.AlbaraDAO;
import com.calrotec.sysven.model.DAO;
import com.calrotec.sysven.model.Expedicio;
import com.calrotec.sysven.model.ExpedicioDAO;
import com.calrotec.sysven.model.Parametres;
import com.calrotec.sysven.model.Ruta;
import com.calrotec.sysven.model.RutaDAO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImportacioActivity extends AppCompatActivity {

    /**
     * Used for queries made on the main thread and closed in onDestroy; each background thread
     * opens and closes its own DAO instead.
     */
    private DAO dao;
    private TextView data;
    private Button btImportar;
    private Spinner spRutes;
    private ListAdapter adapter;
    /**
     * Rows shown by ListAdapter, which reads this field directly; SyncHandler replaces it with a
     * fresh list after each successful sync.
     */
    private List<Expedicio> expedicions = new ArrayList<>();
    private ProgressDialog progressDialog;
    private List<Ruta> rutes;

    /**
     * Built in onCreate on the main thread, so their handleMessage calls run there even though the
     * messages are posted from worker threads.
     */
    SyncHandler syncHandler;
    SyncRutesHandler syncRutesHandler;
    SyncAlbaraHandler syncAlbaraHandler;
    private Integer idRuta = 0;
    /**
     * Keys are the ids of the ticked expeditions; values are only ever put as 0, so only the keys
     * matter. Iterating it decides which expedition is passed as first and last in
     * carregarExpedicio.
     */
    private Map<Integer, Integer> exps = new HashMap<Integer, Integer>();

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.importacio);

        Scaler.scaleLayout(getApplicationContext(), 600, 1024, findViewById(R.id.importacio_main), false, 1.0f);

        // Main-thread connection used by importar and by SyncHandler when it reloads the list.
        dao = new DAO(getBaseContext());

        // Services
        syncHandler = new SyncHandler(this);
        syncRutesHandler = new SyncRutesHandler(this);
        syncAlbaraHandler = new SyncAlbaraHandler(this);

        // Progress dialog
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot use the screen until a handler dismisses it.
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        setTitle(getText(R.string.app_name) + " - " + getString(R.string.importacio_expedicions));

        // Data
        data = (TextView) findViewById(R.id.importacio_data);
        data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateDialog dialog = new DateDialog();
                dialog.setOnDateListener(new DateDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(String date) {
                        data.setText(date);
                        // Expeditions ticked for the previous date are not imported with the new one
                        exps.clear();
                        // Reloads with the representative id from Parametres, the same id used at
                        // startup.
                        carregar(Parametres.getInstance().getId());
                    }
                });
                dialog.show(getFragmentManager(), "DataExpedicio");
            }
        });
        // Defaults to today in dd-MM-yyyy; this text is what carregar and carregarExpedicio send
        // as the date.
        data.setText(Utils.avui("dd-MM-yyyy"));

        // List
        ListView listView = (ListView) findViewById(R.id.importacio_list);
        adapter = new ListAdapter(this);
        listView.setAdapter(adapter);

        // Importar
        btImportar = (Button) findViewById(R.id.importacio_importar);
        btImportar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing ticked the button does nothing.
                if (exps.size() > 0) {
                    importar(exps);
                }
            }
        });

        data.requestFocus();

        // Both this and carregar show the same dialog and overwrite its message, so the last
        // message set is the one shown, and the first handler reply dismisses it.
        comprovarRutes();

        carregar(Parametres.getInstance().getId());
    }

    /**
     * Syncs the expeditions for the current date and representant. The reply goes to syncHandler with
     * arg1 4 or 3.
     */
    public void carregar(Integer representant) {
        progressDialog.setMessage(getString(R.string.cargando_expediciones));
        progressDialog.show();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Uses a DAO of its own for this thread and closes it once sync returns.
                DAO dao = new DAO(getBaseContext());
                Parametres p = Parametres.getInstance();
                MyBridge mb = new MyBridge(
                        p.getComIpLocal(),
                        p.getComPortLocal(),
                        p.getComIpRemota(),
                        p.getComPortRemot(),
                        p.getDbHost(),
                        p.getDbPort(),
                        p.getDbNom(),
                        p.getDbUsuari(),
                        p.getDbContrasenya()
                        );
                ExpedicioDAO expedicioDAO = new ExpedicioDAO(dao);
                // The date is read from the TextView when the thread runs, so a date picked later
                // applies only to the next load.
                expedicioDAO.sync(mb, syncHandler, data.getText().toString(), representant);
                dao.close();
            }
        };
        new Thread(runnable).start();
    }

	public void comprovarRutes() {
		progressDialog.setMessage(getString(R.string.carregant_rutes));
		progressDialog.show();

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				DAO dao = new DAO(getBaseContext());

				RutaDAO rutaDAO = new RutaDAO(dao);
                Parametres p = Parametres.getInstance();
                MyBridge mb = new MyBridge(
                        p.getComIpLocal(),
                        p.getComPortLocal(),
                        p.getComIpRemota(),
                        p.getComPortRemot(),
                        p.getDbHost(),
                        p.getDbPort(),
                        p.getDbNom(),
                        p.getDbUsuari(),
                        p.getDbContrasenya()
                );
                // Only a result of 0 produces a message here; for any other result this thread
                // posts nothing to syncRutesHandler itself.
                Integer result = rutaDAO.rutes(mb, null, p.getId());
				if (result == 0) {
					// arg1 99 selects the no-routes case in SyncRutesHandler, which shows its own
					// text and closes the screen.
					Message message = new Message();
					message.arg1 = 99;
					message.obj = "Sin rutas asignadas";
					syncRutesHandler.sendMessage(message);
				}
			}
		};
		new Thread(runnable).start();
	}

    /**
     * Syncs the delivery notes of every ticked expedition in one worker thread, one AlbaraDAO.sync
     * call per id, sharing one DAO and one MyBridge. Each call reports to syncAlbaraHandler.
     */
    public void carregarExpedicio(final Map<Integer, Integer> exps) {
        progressDialog.setMessage(getString(R.string.cargando_expedicion));
        progressDialog.show();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                DAO dao = new DAO(getBaseContext());
                Parametres p = Parametres.getInstance();
                MyBridge mb = new MyBridge(
                        p.getComIpLocal(),
                        p.getComPortLocal(),
                        p.getComIpRemota(),
                        p.getComPortRemot(),
                        p.getDbHost(),
                        p.getDbPort(),
                        p.getDbNom(),
                        p.getDbUsuari(),
                        p.getDbContrasenya()
                );
                int i = 0;
                // Recorrer el mapa i per cada expedicio executar albaraDAO.sync
                for (Map.Entry<Integer, Integer> entry : exps.entrySet()) {
                    AlbaraDAO albaraDAO = new AlbaraDAO(dao);
                    // The two flags mark the first and the last call. With three ids the pairs are
                    // (true,false), (false,false), (false,true); with one id they are (true,true).
                    // Because i is pre-incremented in the second test, it already counts the entry
                    // being processed.
                    albaraDAO.sync(mb, syncAlbaraHandler, entry.getKey(), data.getText().toString(), i == 0, ++i == exps.size());
                }
                dao.close();
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Chooses among three outcomes. If there are modified notes, it blocks with a message. If
     * there are existing notes, it asks before loading. If there are none, it loads at once.
     */
    public void importar(final Map<Integer, Integer> exps) {
        final Boolean hiHaAlbarans;

        AlbaraDAO albaraDAO = new AlbaraDAO(dao);
        // A non-empty listClients(false) result is taken to mean delivery notes are already stored
        // on the device.
        if (albaraDAO.listClients(false).size() > 0) {
            hiHaAlbarans = true;
        } else {
            hiHaAlbarans = false;
        }
        // Comprovar que els albarans hagin estat transferits
        if (new AlbaraDAO(dao).albaransModificats()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.ja_nhi_ha_de_modificades))
                    .setCancelable(false)
                    .setPositiveButton(R.string.acceptar, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // Only a Yes answer starts carregarExpedicio; No just closes the dialog and keeps the
            // ticks.
            if (hiHaAlbarans) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.ja_nhi_ha))
                        .setCancelable(false)
                        .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                carregarExpedicio(exps);
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                carregarExpedicio(exps);
            }
        }

    }

    @Override
    protected void onDestroy() {
        if (dao != null) dao.close();
        super.onDestroy();
    }

    // =========================================================================================== Adapter

    private class ListAdapter extends BaseAdapter {

        private Context context;

        ListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return expedicions.size();
        }

        @Override
        public Expedicio getItem(int pos) {
            return expedicions.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            // The row id is the expedition id, the same key used in exps.
            return expedicions.get(pos).getId();
        }

        @Override
        public View getView(final int pos, View view, ViewGroup parent) {

            // Rows alternate in colour by position: even rows get the first colour, odd rows the
            // second.
            int[] colors = {Color.parseColor("#F0F0F0"), Color.parseColor("#D2E4FC")};
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.importacio_list_item, parent, false);
                Scaler.scaleLayout(context, view, false);
            }

            view.setBackgroundColor(colors[pos % 2]);

            final Expedicio e = expedicions.get(pos);

            CheckBox checkBox = (CheckBox) view.findViewById(R.id.importacio_item_checkbox);

            // The listener is replaced before setChecked, so the call below fires only the
            // listener for this row's expedition. Putting an id that is already there, or removing
            // one that is absent, leaves exps unchanged.
            checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        exps.put(e.getId(), 0);
                    } else {
                        exps.remove(e.getId());
                    }
                }
            });
            // The tick shows whether this row's expedition is chosen, not what the recycled row showed
            checkBox.setChecked(exps.containsKey(e.getId()));

            TextView codi = ((TextView) view.findViewById(R.id.importacio_item_id));
            TextView nom = ((TextView) view.findViewById(R.id.importacio_item_transportista));
            TextView albarans = ((TextView) view.findViewById(R.id.importacio_item_albarans));

            codi.setText(String.valueOf(e.getId()));
            // Route and carrier are joined with no separator between them.
            nom.setText(e.getRuta() + e.getTransportista());
            albarans.setText(e.getNAlbs().toString());

            return view;
        }

    }

    // ========================================================================== Services Handlers

    static class SyncHandler extends Handler {

        private final WeakReference<ImportacioActivity> mTarget;
        private final ImportacioActivity activity;

        SyncHandler(ImportacioActivity activity) {
            mTarget = new WeakReference<>(activity);
            // The activity is read from the weak reference once, here; every later access goes
            // through this field.
            this.activity = mTarget.get();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case ExpedicioDAO.END:
                    // The dialog may already have been dismissed by another handler's reply, which
                    // is why isShowing is checked first.
                    if (activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                    ExpedicioDAO expedicioDAO = new ExpedicioDAO(activity.dao);
                    activity.expedicions = expedicioDAO.list();
                    activity.adapter.notifyDataSetChanged();
                    break;

                case ExpedicioDAO.ERROR:
                    if (activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                    // Clearing the list also drops the rows of any earlier successful load, so the
                    // screen shows nothing after a failed sync.
                    activity.expedicions.clear();
                    activity.adapter.notifyDataSetChanged();
                    Utils.alert(activity, activity.getString(R.string.error), activity.getString(R.string.error_imp_exp));
                    break;
            }
            super.handleMessage(msg);
        }
    }

	/**
	 * Case 4 fills the route spinner from activity.rutes, case 3 shows a loading error, and case
	 * 99 shows a dialog that closes the screen. comprovarRutes itself posts only 99.
	 */
	static class SyncRutesHandler extends Handler {

		private final WeakReference<ImportacioActivity> mTarget;
		private final ImportacioActivity activity;

		SyncRutesHandler(ImportacioActivity activity) {
			mTarget = new WeakReference<>(activity);
			this.activity = mTarget.get();
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
				case 4:
					if (activity.progressDialog.isShowing()) {
						activity.progressDialog.dismiss();
					}
					ArrayAdapter<Ruta> dataAdapter = new ArrayAdapter<>(activity, R.layout.spinner_list, activity.rutes);
					dataAdapter.setDropDownViewResource(R.layout.spinner_list);
					activity.spRutes.setAdapter(dataAdapter);
					break;

				case 3:
					if (activity.progressDialog.isShowing()) {
						activity.progressDialog.dismiss();
					}
					Utils.alert(activity, activity.getString(R.string.error), activity.getString(R.string.error_carregant_rutes));
					break;

				case 99:
					if (activity.progressDialog.isShowing()) {
						activity.progressDialog.dismiss();
					}
					AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
					alertDialog.setTitle("Error");
					alertDialog.setMessage("No tiene rutas asignadas");
					alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// Leaving the screen is the only way out, because the dialog
									// cannot be answered in any other way.
									activity.finish();
								}
							});
					alertDialog.show();
					break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Reports the result of the delivery-note import started by carregarExpedicio: a success alert
	 * on END, an error alert on ERROR.
	 */
	static class SyncAlbaraHandler extends Handler {

		private final WeakReference<ImportacioActivity> mTarget;
		private final ImportacioActivity activity;

		SyncAlbaraHandler(ImportacioActivity activity) {
			mTarget = new WeakReference<>(activity);
			this.activity = mTarget.get();
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
				case AlbaraDAO.END:
					if (activity.progressDialog.isShowing()) {
						activity.progressDialog.dismiss();
					}
					Utils.alert(activity, activity.getString(R.string.importacio), activity.getString(R.string.importacio_correcta));
					break;
				case AlbaraDAO.ERROR:
					if (activity.progressDialog.isShowing()) {
						activity.progressDialog.dismiss();
					}
					Utils.alert(activity, activity.getString(R.string.error), activity.getString(R.string.err_imp_expedicio));
					break;
			}
			super.handleMessage(msg);
		}
	}
}
