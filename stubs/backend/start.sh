#!/usr/bin/env bash
# Stand-in for the app's backend (the app's own server-side cloud code can't be had):
# starts a private PostgreSQL 15 cluster and Parse Server (+ LiveQuery) on 127.0.0.1, waits until
# /parse/health answers "ok". A second start while running is harmless. State lives in ./run (not in git).
# Needs (not installed here): apt-get install -y postgresql-15 postgresql-15-postgis-3 ; Node 20.19+ ;
#   npm ci in this folder (done below if node_modules is missing).
# Env (defaults): PARSE_PORT=1337 PGPORT=55432 PARSE_APP_ID=juniorAppId PARSE_CLIENT_KEY=juniorClientKey
#   PARSE_MASTER_KEY=juniorMasterKey PGBIN=/usr/lib/postgresql/15/bin
set -euo pipefail
HERE="$(cd "$(dirname "$0")" && pwd)"
RUN="$HERE/run"
export PARSE_PORT=${PARSE_PORT:-1337} PGPORT=${PGPORT:-55432}
export PARSE_DATABASE_URI=${PARSE_DATABASE_URI:-postgres://parse:parse@127.0.0.1:$PGPORT/parse}
PGBIN=${PGBIN:-/usr/lib/postgresql/15/bin}
PGDATA="$RUN/pgdata"
HEALTH="http://127.0.0.1:$PARSE_PORT/parse/health"
mkdir -p "$RUN/pgsock"
touch "$RUN/pg.log"
AS_PG=()                                  # initdb/postgres refuse to run as root
if [ "$(id -u)" = 0 ]; then AS_PG=(runuser -u postgres --); chown postgres: "$RUN/pgsock" "$RUN/pg.log"; fi

# PostgreSQL
if [ ! -f "$PGDATA/PG_VERSION" ]; then
  mkdir -p "$PGDATA"
  if [ "$(id -u)" = 0 ]; then chown postgres: "$PGDATA"; fi
  "${AS_PG[@]}" "$PGBIN/initdb" -D "$PGDATA" -U postgres --auth=trust -E UTF8 --locale=C.UTF-8 >"$RUN/initdb.log"
fi
if ! "${AS_PG[@]}" "$PGBIN/pg_ctl" -D "$PGDATA" status >/dev/null 2>&1; then
  "${AS_PG[@]}" "$PGBIN/pg_ctl" -D "$PGDATA" -l "$RUN/pg.log" -w -t 60 \
    -o "-c listen_addresses=127.0.0.1 -p $PGPORT -k $RUN/pgsock -c fsync=off -c synchronous_commit=off -c full_page_writes=off" start >/dev/null
fi
PSQL=("${AS_PG[@]}" psql -h 127.0.0.1 -p "$PGPORT" -U postgres -v ON_ERROR_STOP=1 -qAt)
[ "$("${PSQL[@]}" -d postgres -c "select 1 from pg_roles where rolname='parse'")" = 1 ] ||
  "${PSQL[@]}" -d postgres -c "CREATE ROLE parse LOGIN PASSWORD 'parse'"
[ "$("${PSQL[@]}" -d postgres -c "select 1 from pg_database where datname='parse'")" = 1 ] ||
  "${PSQL[@]}" -d postgres -c "CREATE DATABASE parse OWNER parse"
[ "$("${PSQL[@]}" -d parse -c "select 1 from pg_extension where extname='postgis'")" = 1 ] ||
  "${PSQL[@]}" -d parse -c "CREATE EXTENSION postgis"    # GeoPoint queries; superuser only
echo "postgres ready on 127.0.0.1:$PGPORT"

# Parse Server
[ -d "$HERE/node_modules/parse-server" ] || (cd "$HERE" && npm ci --no-audit --no-fund)
running() { [ -f "$RUN/parse.pid" ] && kill -0 "$(cat "$RUN/parse.pid")" 2>/dev/null; }
if ! running; then
  nohup node "$HERE/server.js" >"$RUN/parse.log" 2>&1 &
  echo $! >"$RUN/parse.pid"
fi
for i in $(seq 1 120); do                 # up to 60 s
  if curl -fsS "$HEALTH" 2>/dev/null | grep -q '"ok"'; then
    echo "parse-server ready on http://127.0.0.1:$PARSE_PORT/parse/ (pid $(cat "$RUN/parse.pid"))"; exit 0
  fi
  running || { echo "parse-server died:"; tail -50 "$RUN/parse.log"; exit 1; }
  sleep 0.5
done
echo "parse-server not ready after 60 s"; tail -50 "$RUN/parse.log"; exit 1
