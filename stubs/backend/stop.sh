#!/usr/bin/env bash
# Stand-in for the app's backend (the app's own server-side cloud code can't be had):
# stops the Parse Server started by start.sh (by its recorded pid) and the private PostgreSQL cluster.
HERE="$(cd "$(dirname "$0")" && pwd)"
RUN="$HERE/run"
PGBIN=${PGBIN:-/usr/lib/postgresql/15/bin}
if [ -f "$RUN/parse.pid" ]; then
  pid=$(cat "$RUN/parse.pid")
  if grep -q server.js "/proc/$pid/cmdline" 2>/dev/null; then
    kill "$pid"
    for i in $(seq 1 20); do kill -0 "$pid" 2>/dev/null || break; sleep 0.25; done
    kill -9 "$pid" 2>/dev/null
  fi
  rm -f "$RUN/parse.pid"
fi
AS_PG=(); [ "$(id -u)" = 0 ] && AS_PG=(runuser -u postgres --)
if [ -f "$RUN/pgdata/PG_VERSION" ] && "${AS_PG[@]}" "$PGBIN/pg_ctl" -D "$RUN/pgdata" status >/dev/null 2>&1; then
  "${AS_PG[@]}" "$PGBIN/pg_ctl" -D "$RUN/pgdata" -m fast -w stop >/dev/null && echo "postgres stopped"
fi
echo "backend stopped"
