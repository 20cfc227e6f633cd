#!/bin/bash
# STUB: brings up local stand-ins for the office ERP database and its bridge server, so the app
# (etc/MyBridge) can be tried without the real ones. Safe to run again: it reloads everything.
#
#   1. starts the local MariaDB server if it is not running (no systemd needed);
#   2. recreates database $DB (default sysven), with user sysven@localhost / sysven@127.0.0.1;
#   3. loads stubs/schema.sql and stubs/data.sql;
#   4. compiles stubs/BridgeServer.java and (re)starts it on 127.0.0.1:$BRIDGE_PORT.
#
# Run as root on Debian 12 with mariadb-server and libmariadb-java installed.
# Environment overrides (several copies can run side by side, each with its port and database):
#   PORT             bridge port (default 9099)
#   DB               database (default sysven)
#   BRIDGE_PASSWORD  bridge password = password of DB user sysven (default sysven)
#   BRIDGE_DIR       where the bridge is compiled, with bridge.log and bridge.pid (default /tmp/sysven-bridge-$PORT)
#
# App settings: bridge 127.0.0.1:9099, db host 127.0.0.1, port 3306, db sysven, user sysven,
# password sysven.

set -euo pipefail

PORT="${PORT:-9099}"
PASSWORD="${BRIDGE_PASSWORD:-sysven}"
BUILD_DIR="${BRIDGE_DIR:-/tmp/sysven-bridge-$PORT}"
DB="${DB:-sysven}"
DB_USER=sysven
JDBC_JAR=/usr/share/java/mariadb-java-client.jar
HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"

say() { echo "[start.sh] $*"; }
die() { echo "[start.sh] ERROR: $*" >&2; exit 1; }

[ "$(id -u)" -eq 0 ] || die "run as root"
[ -f "$JDBC_JAR" ] || die "$JDBC_JAR not found (install libmariadb-java)"
command -v javac >/dev/null || die "javac not found (install a JDK 17)"
command -v mariadb >/dev/null || die "mariadb client not found (install mariadb-server)"

# --- 1. MariaDB ---------------------------------------------------------------------------------
db_alive() { mariadb-admin -uroot ping >/dev/null 2>&1; }

wait_db() {
    for _ in $(seq 1 60); do
        db_alive && return 0
        sleep 1
    done
    return 1
}

if db_alive; then
    say "MariaDB is already running"
else
    say "starting MariaDB"
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    if ! { service mariadb start >/dev/null 2>&1 && wait_db; }; then
        say "'service mariadb start' did not work, trying mysqld_safe"
        setsid nohup mysqld_safe >/dev/null 2>&1 < /dev/null &
        wait_db || die "MariaDB did not start (see /var/log/mysql/error.log or journal)"
    fi
    say "MariaDB is up"
fi

# --- 2. database and user -------------------------------------------------------------------------
SQL_PASSWORD="${PASSWORD//\\/\\\\}"
SQL_PASSWORD="${SQL_PASSWORD//\'/\'\'}"
say "recreating database $DB and user $DB_USER"
mariadb -uroot <<SQL
DROP DATABASE IF EXISTS \`$DB\`;
CREATE DATABASE \`$DB\` CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost';
CREATE USER IF NOT EXISTS '$DB_USER'@'127.0.0.1';
ALTER USER '$DB_USER'@'localhost' IDENTIFIED BY '$SQL_PASSWORD';
ALTER USER '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$SQL_PASSWORD';
GRANT ALL PRIVILEGES ON \`$DB\`.* TO '$DB_USER'@'localhost';
GRANT ALL PRIVILEGES ON \`$DB\`.* TO '$DB_USER'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL

# --- 3. schema and data ---------------------------------------------------------------------------
say "loading schema.sql and data.sql"
mariadb -uroot --default-character-set=utf8mb4 "$DB" < "$HERE/schema.sql"
mariadb -uroot --default-character-set=utf8mb4 "$DB" < "$HERE/data.sql"

# --- 4. bridge ------------------------------------------------------------------------------------
mkdir -p "$BUILD_DIR"
say "compiling BridgeServer.java into $BUILD_DIR"
javac -d "$BUILD_DIR" "$HERE/BridgeServer.java"

# Stop a bridge started earlier: the pid from bridge.pid, and any BridgeServer still listening on
# this port (found through /proc, so no ss/fuser is needed). Only BridgeServer processes are killed.
is_bridge_on_port() {   # pid -> true if it is "java ... BridgeServer $PORT ..."
    local cmd
    cmd="$(tr '\0' ' ' < "/proc/$1/cmdline" 2>/dev/null)" || return 1
    [[ "$cmd" == *" BridgeServer $PORT "* ]]
}
OLD_PIDS=()
if [ -f "$BUILD_DIR/bridge.pid" ]; then
    pid="$(cat "$BUILD_DIR/bridge.pid")"
    [[ "$pid" =~ ^[0-9]+$ ]] && is_bridge_on_port "$pid" && OLD_PIDS+=("$pid")
fi
for dir in /proc/[0-9]*; do
    pid="${dir#/proc/}"
    is_bridge_on_port "$pid" && [[ ! " ${OLD_PIDS[*]} " == *" $pid "* ]] && OLD_PIDS+=("$pid")
done
for pid in "${OLD_PIDS[@]}"; do
    say "stopping previous bridge (pid $pid)"
    kill "$pid" 2>/dev/null || true
    for _ in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
    kill -9 "$pid" 2>/dev/null || true
done
rm -f "$BUILD_DIR/bridge.pid"

port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; }
port_open && die "port $PORT is already used by another program"

LOG="$BUILD_DIR/bridge.log"
say "starting bridge on 127.0.0.1:$PORT (log: $LOG)"
setsid nohup java -cp "$BUILD_DIR:$JDBC_JAR" BridgeServer "$PORT" "$PASSWORD" >>"$LOG" 2>&1 < /dev/null &
echo $! > "$BUILD_DIR/bridge.pid"

for _ in $(seq 1 100); do
    port_open && { say "bridge is up (pid $(cat "$BUILD_DIR/bridge.pid"))"; exit 0; }
    kill -0 "$(cat "$BUILD_DIR/bridge.pid")" 2>/dev/null || break
    sleep 0.2
done
tail -n 20 "$LOG" >&2 || true
die "the bridge did not start"
