/*
 * STUB: stands in for the office "bridge" TCP server that the app (etc/MyBridge) uses to run SQL
 * on the ERP's MySQL database. It is a test double for local development, not the real bridge.
 *
 * Usage: java -cp <dir>:/usr/share/java/mariadb-java-client.jar BridgeServer <port> <password>
 * Listens on 127.0.0.1:<port>, one thread per connection.
 *
 * Protocol: every message, both ways, is one '\n'-terminated line holding the standard Base64
 * (no wrapping) of AES/ECB/PKCS5Padding ("AES") over the UTF-8 text; key = MD5(password, UTF-8).
 *   OPEN\t<host>\t<port>\t<db>\t<user>  -> {"ok":true}  (JDBC login uses <password>)
 *   QUERY\t<sql>                        -> {"rows":[{label:value,...},...]}
 *   UPDATE\t<sql>                       -> {"count":n}  (affected rows)
 *   CLOSE                               -> closes the JDBC connection and the socket
 * Errors answer {"error":"..."}. A line that cannot be decrypted gets the plain line "ERR" and
 * the socket is closed. Requests and errors are logged to stderr.
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.LocalTime;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BridgeServer {

    private static byte[] key;
    private static String password;

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java -cp <dir>:mariadb-java-client.jar BridgeServer <port> <password>");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        password = args[1];
        key = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
        Class.forName("org.mariadb.jdbc.Driver");

        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
            log("-", "listening on 127.0.0.1:" + port);
            while (true) {
                Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket));
                t.setDaemon(true);
                t.start();
            }
        }
    }

    /** One client connection: read request lines until CLOSE, EOF or an undecryptable line. */
    private static void serve(Socket socket) {
        String who = socket.getInetAddress().getHostAddress() + ":" + socket.getPort();
        Connection db = null;
        try (Socket s = socket;
             BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
             Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8)) {
            Cipher enc = Cipher.getInstance("AES");
            enc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            Cipher dec = Cipher.getInstance("AES");
            dec.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            log(who, "connected");

            String line;
            while ((line = in.readLine()) != null) {
                String request;
                try {
                    // Strict UTF-8: a wrong key that happens to leave valid padding still fails here.
                    request = StandardCharsets.UTF_8.newDecoder()
                            .decode(ByteBuffer.wrap(dec.doFinal(Base64.getDecoder().decode(line.trim())))).toString();
                } catch (Exception e) {
                    log(who, "cannot decrypt request (wrong password?): answering ERR and closing");
                    out.write("ERR\n");
                    out.flush();
                    return;
                }

                int tab = request.indexOf('\t');
                String command = tab < 0 ? request : request.substring(0, tab);
                String rest = tab < 0 ? "" : request.substring(tab + 1);
                String answer;

                if (command.equals("CLOSE")) {
                    log(who, "CLOSE");
                    return;
                } else if (command.equals("OPEN")) {
                    close(db);
                    db = null;
                    String[] f = rest.split("\t", -1);
                    if (f.length != 4) {
                        answer = error(who, "OPEN needs host, port, database and user");
                    } else {
                        String url = "jdbc:mariadb://" + f[0] + ":" + f[1] + "/" + f[2] + "?useAffectedRows=true";
                        log(who, "OPEN " + url + " user " + f[3]);
                        try {
                            db = DriverManager.getConnection(url, f[3], password);
                            answer = "{\"ok\":true}";
                        } catch (SQLException e) {
                            answer = error(who, e.getMessage());
                        }
                    }
                } else if (command.equals("QUERY") || command.equals("UPDATE")) {
                    log(who, command + " " + shorten(rest));
                    if (db == null) {
                        answer = error(who, "no database connection: send OPEN first");
                    } else {
                        try (Statement st = db.createStatement()) {
                            if (command.equals("UPDATE")) {
                                answer = "{\"count\":" + st.executeUpdate(rest) + "}";
                            } else {
                                answer = rows(st, rest);
                            }
                        } catch (SQLException e) {
                            answer = error(who, e.getMessage());
                        }
                    }
                } else {
                    answer = error(who, "unknown command: " + shorten(command));
                }

                out.write(Base64.getEncoder().encodeToString(enc.doFinal(answer.getBytes(StandardCharsets.UTF_8))) + "\n");
                out.flush();
            }
        } catch (Exception e) {
            log(who, "connection error: " + e);
        } finally {
            close(db);
            log(who, "closed");
        }
    }

    /** Runs a query and builds {"rows":[...]}; a statement without a result set gives no rows. */
    private static String rows(Statement st, String sql) throws SQLException {
        StringBuilder sb = new StringBuilder("{\"rows\":[");
        if (st.execute(sql)) {
            try (ResultSet rs = st.getResultSet()) {
                ResultSetMetaData md = rs.getMetaData();
                int n = md.getColumnCount();
                boolean firstRow = true;
                while (rs.next()) {
                    sb.append(firstRow ? "{" : ",{");
                    firstRow = false;
                    for (int i = 1; i <= n; i++) {
                        if (i > 1) sb.append(',');
                        quote(sb, md.getColumnLabel(i));
                        sb.append(':');
                        value(sb, rs, i, md.getColumnType(i));
                    }
                    sb.append('}');
                }
            }
        }
        return sb.append("]}").toString();
    }

    /** Appends one column value as JSON. */
    private static void value(StringBuilder sb, ResultSet rs, int i, int type) throws SQLException {
        switch (type) {
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
            case Types.BIT: case Types.BOOLEAN: {
                // Read as text so BIGINT UNSIGNED keeps its value; TINYINT(1)/BIT(1) come back as 0/1.
                String s = rs.getString(i);
                if (s == null) { sb.append("null"); return; }
                if (s.equals("true") || s.equals("false")) { sb.append(s.equals("true") ? 1 : 0); return; }
                if (s.matches("-?\\d+")) { sb.append(s); return; }
                quote(sb, s);
                return;
            }
            case Types.DECIMAL: case Types.NUMERIC: case Types.DOUBLE: case Types.FLOAT: case Types.REAL: {
                BigDecimal d = rs.getBigDecimal(i);
                if (d == null) sb.append("null"); else sb.append(d.toPlainString());
                return;
            }
            case Types.DATE: {
                String s = rs.getString(i);
                if (s == null) sb.append("null"); else quote(sb, s.length() > 10 ? s.substring(0, 10) : s);
                return;
            }
            case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE: {
                String s = rs.getString(i);
                if (s == null) sb.append("null"); else quote(sb, s.length() > 19 ? s.substring(0, 19) : s);
                return;
            }
            default: {
                String s = rs.getString(i);
                if (s == null) sb.append("null"); else quote(sb, s);
            }
        }
    }

    /** Appends s as a JSON string literal. */
    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            switch (c) {
                case '"':  sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        sb.append('"');
    }

    private static String error(String who, String message) {
        log(who, "error: " + message);
        StringBuilder sb = new StringBuilder("{\"error\":");
        quote(sb, message == null ? "unknown error" : message);
        return sb.append('}').toString();
    }

    private static void close(Connection db) {
        if (db != null) {
            try { db.close(); } catch (SQLException ignored) { }
        }
    }

    private static String shorten(String sql) {
        String s = sql.replaceAll("\\s+", " ").trim();
        return s.length() > 160 ? s.substring(0, 160) + "..." : s;
    }

    private static synchronized void log(String who, String message) {
        System.err.println(LocalTime.now().withNano(0) + " [" + who + "] " + message);
    }
}
