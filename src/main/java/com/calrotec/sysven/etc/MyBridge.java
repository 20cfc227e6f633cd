package com.calrotec.sysven.etc;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.SQLException;

/**
 * Client del pont (bridge) que executa l'SQL a la base de dades MySQL de l'ERP.
 * Cada missatge és una línia xifrada amb Crypto; el secret és la contrasenya de la base de dades.
 * Peticions: "OPEN\thost\tport\tbase\tusuari", "QUERY\tsql", "UPDATE\tsql" i "CLOSE".
 * Respostes: {"ok":true}, {"rows":[...]}, {"count":n} o {"error":"..."}.
 */
public class MyBridge {

    private static final int TEMPS_CONNEXIO = 5000;
    private static final int TEMPS_LECTURA = 60000;

    private final String ipLocal;
    private final int portLocal;
    private final String ipRemota;
    private final int portRemot;
    private final String dbHost;
    private final int dbPort;
    private final String dbNom;
    private final String dbUsuari;
    private final String dbContrasenya;

    private final Crypto crypto = new Crypto();
    private Socket socket;
    private BufferedReader in;
    private Writer out;
    private JSONArray files;
    private int fila;

    public MyBridge(String ipLocal, Integer portLocal, String ipRemota, Integer portRemot, String dbHost,
                    Integer dbPort, String dbNom, String dbUsuari, String dbContrasenya) {
        this.ipLocal = ipLocal;
        this.portLocal = portLocal == null ? 0 : portLocal;
        this.ipRemota = ipRemota;
        this.portRemot = portRemot == null ? 0 : portRemot;
        this.dbHost = dbHost;
        this.dbPort = dbPort == null ? 0 : dbPort;
        this.dbNom = dbNom;
        this.dbUsuari = dbUsuari;
        this.dbContrasenya = dbContrasenya == null ? "" : dbContrasenya;
    }

    /** Connecta amb l'adreça local i, si falla i n'hi ha, amb la remota. */
    public synchronized boolean connect() {
        if (socket != null && !socket.isClosed())
            return true;
        if (obrir(ipLocal, portLocal))
            return true;
        return ipRemota != null && ipRemota.length() > 0 && obrir(ipRemota, portRemot);
    }

    private boolean obrir(String ip, int port) {
        if (ip == null || ip.length() == 0 || port <= 0)
            return false;
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(ip, port), TEMPS_CONNEXIO);
            socket.setSoTimeout(TEMPS_LECTURA);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
            if (enviar("OPEN\t" + dbHost + "\t" + dbPort + "\t" + dbNom + "\t" + dbUsuari) != null)
                return true;
        } catch (Exception e) {
            Log.e("MyBridge", "connect " + ip + ":" + port + ": " + e.getMessage());
        }
        disconnect();
        return false;
    }

    /** Envia una petició i retorna la resposta, o null si no n'hi ha o és un error. */
    private JSONObject enviar(String peticio) {
        try {
            if (!connect())
                return null;
            out.write(crypto.encrypt(dbContrasenya, peticio) + "\n");
            out.flush();
            String linia = in.readLine();
            if (linia == null || linia.equals("ERR")) {
                disconnect();
                return null;
            }
            JSONObject resposta = new JSONObject(crypto.decrypt(dbContrasenya, linia));
            if (resposta.has("error")) {
                Log.e("MyBridge", resposta.getString("error") + ": " + peticio);
                return null;
            }
            return resposta;
        } catch (Exception e) {
            Log.e("MyBridge", "" + e.getMessage());
            disconnect();
            return null;
        }
    }

    public synchronized boolean query(String sql) {
        JSONObject resposta = enviar("QUERY\t" + sql);
        files = resposta == null ? null : resposta.optJSONArray("rows");
        fila = 0;
        return files != null;
    }

    /** La fila següent de l'última consulta, o null després de l'última. */
    public synchronized JSONObject next() throws SQLException, JSONException, InterruptedException {
        if (files == null || fila >= files.length())
            return null;
        return files.getJSONObject(fila++);
    }

    public synchronized boolean update(String sql) {
        return enviar("UPDATE\t" + sql) != null;
    }

    /** Com update, però només és cert si ha canviat alguna fila. */
    public synchronized boolean updateX(String sql) {
        JSONObject resposta = enviar("UPDATE\t" + sql);
        return resposta != null && resposta.optInt("count") > 0;
    }

    public synchronized void disconnect() {
        try {
            if (socket != null && !socket.isClosed()) {
                if (out != null) {
                    out.write(crypto.encrypt(dbContrasenya, "CLOSE") + "\n");
                    out.flush();
                }
                socket.close();
            }
        } catch (Exception e) {
            Log.e("MyBridge", "disconnect: " + e.getMessage());
        }
        socket = null;
        in = null;
        out = null;
    }

    public static int getInt(JSONObject fila, String camp) {
        return fila.isNull(camp) ? 0 : fila.optInt(camp);
    }

    public static double getDouble(JSONObject fila, String camp) {
        return fila.isNull(camp) ? 0 : fila.optDouble(camp);
    }

    public static String getString(JSONObject fila, String camp) {
        return fila.isNull(camp) ? null : fila.optString(camp);
    }

    public static String getStringNotNull(JSONObject fila, String camp) {
        return fila.isNull(camp) ? "" : fila.optString(camp);
    }

    public static BigDecimal getBigDecimal(JSONObject fila, String camp) {
        return fila.isNull(camp) ? BigDecimal.ZERO : new BigDecimal(fila.optString(camp));
    }

    /** Dobla les cometes simples per posar el text dins d'un literal SQL. */
    public static String esc(String text) {
        return text == null ? "" : text.replace("'", "''");
    }
}
