/*
 * Lists the ClientPlantilla rows of the Client given in the "CLIENT" extra and opens other screens
 * from them. carregar reads the rows on a background thread through ClientPlantillaDAO and
 * replaces the cliPlan field. SyncHandler runs on the UI thread: it dismisses the progress dialog
 * and refreshes ListAdapter, which reads cliPlan directly. Tapping a row starts
 * Plantilles2Activity with the client and that row. The menu starts NovaPlantillaActivity for a
 * result, and any return from it triggers a fresh load.
 */
package com.calrotec.sysven;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotec.sysven.etc.MyBridge;
import com.calrotec.sysven.etc.Scaler;
import com.calrotec.sysven.etc.Utils;
import com.calrotec.sysven.model.Client;
import com.calrotec.sysven.model.ClientPlantilla;
import com.calrotec.sysven.model.ClientPlantillaDAO;
import com.calrotec.sysven.model.DAO;
import com.calrotec.sysven.model.Parametres;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Plantilles1Activity extends AppCompatActivity {

    private Client client;
    /**
     * Starts empty, so the adapter reports zero rows until the first load; after that each load
     * swaps in the list returned by read.
     */
    private List<ClientPlantilla> cliPlan = new ArrayList<>();
    /**
     * Created in onCreate and closed in onDestroy; the loads in carregar build their own DAO and
     * do not use this one.
     */
    private DAO dao;
    private ListAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Built on the UI thread in onCreate, so the messages carregar's thread sends are handled
     * where the list view can be updated.
     */
    SyncHandler syncHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.plantilles1);
        Scaler.scaleLayout(this.getApplicationContext(), 600, 1024, this.findViewById(R.id.plantilles1_main), false, 1);
        // A client is required, because onCreate uses its code right away to start the first load.
        client = (Client) getIntent().getSerializableExtra("CLIENT");
        dao = new DAO(this.getBaseContext());
        syncHandler = new SyncHandler(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        this.setTitle(getText(R.string.app_name)+" - "+getString(R.string.plantilles));

        ListView listView = (ListView) this.findViewById(R.id.plantilles1_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(position);
            }
        });
        // Attached before any data arrives, so it shows the empty starting list until SyncHandler
        // refreshes it.
        adapter = new ListAdapter(this);
        listView.setAdapter(adapter);

        carregar(client.getCodiClient());
    }

    /**
     * May run again while the screen is open, as onActivityResult does; each call shows the dialog
     * and starts a new thread.
     */
    public void carregar(Integer codiClient)
    {
        progressDialog.setMessage(getString(R.string.carrega_plantilles));
        progressDialog.show();

        Runnable runnable = new Runnable()
        {
            public void run()
            {
                // Connection settings come from Parametres at the moment the thread runs.
                DAO dao = new DAO(getBaseContext());
                Parametres p = Parametres.getInstance();
                MyBridge bridge = new MyBridge(p.getComIpLocal(),
                                               p.getComPortLocal(),
                                               p.getComIpRemota(),
                                               p.getComPortRemot(),
                                               p.getDbHost(),
                                               p.getDbPort(),
                                               p.getDbNom(),
                                               p.getDbUsuari(),
                                               p.getDbContrasenya());

                ClientPlantillaDAO cpDao = new ClientPlantillaDAO(dao);
                // Replaces the field the adapter reads, so the notifyDataSetChanged in case 4
                // shows the new rows without any copying. read posts END before it returns, so
                // case 4 waits on this lock until the field holds the new list.
                synchronized (Plantilles1Activity.this) {
                    cliPlan = cpDao.read(bridge, syncHandler, codiClient);
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();

    }

    /**
     * position comes straight from the ListView and indexes cliPlan through the adapter, so it
     * matches the row as currently shown.
     */
    public void onListItemClick(int position)
    {
        ClientPlantilla cp = adapter.getItem(position);

        Intent intent = new Intent(this, Plantilles2Activity.class);
        intent.putExtra("CLIENT", client);
        intent.putExtra("CLIPLAN", cp);
        startActivity(intent);
    }

    /**
     * This is a hook that is called when an activity is destroyed.
     */
    @Override
    protected void onDestroy()
    {
        // dao is set only in onCreate, so the null check covers a destroy that comes before that
        // assignment.
        if(dao!=null)
            dao.close();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        // Returning true below lets the inflated menu be shown; its new-plantilla item is handled
        // in onOptionsItemSelected.
        inflater.inflate(R.layout.menu_plantilles_1, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId()==R.id.menu_plantilles1_nova_plantilla)
        {
            Intent intent = new Intent(this, NovaPlantillaActivity.class);
            intent.putExtra("CLIENT", client);
            // Request code 1000 is not checked in onActivityResult, which reloads for any
            // returning activity.
            this.startActivityForResult(intent, 1000);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whatever the result code, so a plantilla saved in NovaPlantillaActivity, which
        // finishes after a successful insert, shows up in the list.
        carregar(client.getCodiClient());
    }

    /**
     * Handles the messages ClientPlantillaDAO.read posts during a load; any other arg1 just
     * reaches the superclass.
     */
    static class SyncHandler extends Handler
    {
        private final WeakReference<Plantilles1Activity> mTarget;
        private final Plantilles1Activity activity;

        SyncHandler(Plantilles1Activity activity)
        {
            this.mTarget = new WeakReference<>(activity);
            this.activity = mTarget.get();
        }

        @Override
        public void handleMessage(Message msg)
        {
            // arg1: 3 = error, 4 = done
            switch(msg.arg1)
            {
                case ClientPlantillaDAO.ERROR:
                    if (activity.progressDialog.isShowing())
                        activity.progressDialog.dismiss();
                    // Empties whichever list cliPlan holds right now, so no rows from an earlier
                    // load stay on screen after a failed one.
                    activity.cliPlan.clear();
                    activity.adapter.notifyDataSetChanged();
                    Utils.alert(activity, activity.getString(R.string.error), activity.getString(R.string.error_carregant_plantilles));
                    break;
                case ClientPlantillaDAO.END:
                    if(activity.progressDialog.isShowing())
                        activity.progressDialog.dismiss();
                    // The lock makes the refresh wait until the loading thread has finished
                    // assigning cliPlan, so the adapter sees the new list.
                    synchronized (activity) {
                        activity.adapter.notifyDataSetChanged();
                    }
                    break;
            }

            super.handleMessage(msg);
        }

    }

    /**
     * A non-static inner class, so each call reads the activity's current cliPlan; replacing that
     * field is enough to change what the list shows.
     */
    private class ListAdapter extends BaseAdapter
    {
        private Context context;

        ListAdapter(Context context)
        {
            this.context = context;
        }

        @Override
        public int getCount()
        {
            return cliPlan.size();
        }

        @Override
        public ClientPlantilla getItem(int position)
        {
            return cliPlan.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The getExpedicio value serves as the row id; the click handler works from the
            // position instead.
            return cliPlan.get(position).getExpedicio();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            // Rows alternate colours by position: position 3 gives 3 % 2 = 1, the second colour,
            // and position 4 gives 0, the first.
            int colors[] = {Color.parseColor("#F0F0F0"), Color.parseColor("#D2E4FC")};

            // Only newly inflated rows are scaled; recycled rows skip that, but every row has its
            // background and texts reset below.
            if (view == null)
            {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.plantilles1_list_item, parent, false);
                Scaler.scaleLayout(context, view, false);
            }

            view.setBackgroundColor(colors[position % 2]);

            TextView tvDescripcio = (TextView) view.findViewById(R.id.plantilles1_item_descripcio);
            TextView tvExpedicio = (TextView) view.findViewById(R.id.plantilles1_item_expedicio);

            ClientPlantilla item = cliPlan.get(position);
            tvDescripcio.setText(item.getDescripcio());
            // For an expedició of 12 and a type text "X" the line reads "Exped.: 12     X";
            // String.format here uses the default locale to render %d.
            tvExpedicio.setText(String.format("Exped.: %d     %s", item.getExpedicio(), item.getTaDescripcio()));

            return view;
        }

    }
}
