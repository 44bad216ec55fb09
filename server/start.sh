#!/bin/bash
# Starts the app's backend in the background: PostgreSQL on 127.0.0.1:15432 and Parse Server on
# http://127.0.0.1:1337/parse. Installs what is missing (with the build's aapt and framework-res), seeds
# Exercise once and returns when the server answers. Running it again while both are up only waits.
# Runtime data and logs: server/data (pg = database cluster, files = uploads, logs).
set -e
cd "$(dirname "$0")"
DATA=$PWD/data
PGDATA=$DATA/pg
PGPORT=15432

need=()
for p in aapt android-framework-res postgresql; do
    dpkg -s "$p" >/dev/null 2>&1 || need+=("$p")
done
if [ ${#need[@]} -gt 0 ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}"
fi
PGBIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)
[ -d node_modules ] || npm ci --no-audit --no-fund

# PostgreSQL refuses to run as root: run it as the postgres user.
pg() {
    if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi
}
mkdir -p "$DATA/logs" "$PGDATA"
touch "$DATA/logs/postgres.log"
if [ "$(id -u)" = 0 ]; then chown postgres: "$PGDATA" "$DATA/logs/postgres.log"; fi

if [ ! -f "$PGDATA/PG_VERSION" ]; then
    pg "$PGBIN/initdb" -D "$PGDATA" -U postgres -A trust >/dev/null
fi
health() {
    curl -sf http://127.0.0.1:1337/parse/health >/dev/null
}
if ! health && ! pg "$PGBIN/pg_ctl" -D "$PGDATA" status >/dev/null; then
    pg "$PGBIN/pg_ctl" -D "$PGDATA" -w -l "$DATA/logs/postgres.log" \
        -o "-c listen_addresses=127.0.0.1 -p $PGPORT -k $PGDATA" start >/dev/null
fi

if ! health; then
    nohup node index.js >>"$DATA/logs/parse-server.log" 2>&1 </dev/null &
    echo $! >"$DATA/parse-server.pid"
fi
for i in $(seq 60); do
    health && break
    sleep 1
done
if ! health; then
    echo "Parse Server did not answer; see $DATA/logs/parse-server.log" >&2
    tail -n 20 "$DATA/logs/parse-server.log" >&2
    exit 1
fi

node seed.js
echo "Parse Server is up at http://127.0.0.1:1337/parse"
