#!/usr/bin/env bash
# Starts the app in its host, Robolectric, against the seeded backend stand-in (stubs/backend):
#   ./start.sh                                   the launcher intent, as Android sends it
#   ./start.sh JuniorOTPActivity phoneNumber=+12025550101 registeredUserId=+12025550101
#   SIGNIN=+919990000001 ./start.sh JuniorComposeMessageActivity messageType:int=1
#                                                signs in through the real screens first (SIGNIN: a seeded
#                                                phone number), then starts the screen (home without one)
# A class without a package is looked up in com.quavilor.activity; extras true/false are booleans,
# key:int=N and key:long=N numbers.
#   SIGNIN=+12025550101 MENU=Medical,Fees ./start.sh  prints the home's options menu and taps each item
#                                                in turn (a submenu's as "Compose/Text"), showing the screen it opens
# Saves target/screens/<Activity>.png and prints the texts shown. Env WAIT: ms to run the main looper (3000).
set -euo pipefail
cd "$(dirname "$0")"
running=$(curl -fsS "http://127.0.0.1:${PARSE_PORT:-1337}/parse/health" 2>/dev/null || true)
stubs/backend/start.sh >/dev/null
[ -n "$running" ] || trap 'stubs/backend/stop.sh >/dev/null' EXIT
node stubs/backend/seed.js >/dev/null
activity=
if [ $# -gt 0 ] && [[ $1 != *=* ]]; then activity=$1; shift; fi
extras=$(IFS=,; echo "$*")
mvn -B -q test -Dtest=Start -Dactivity="$activity" -Dextras="$extras" -Dwait="${WAIT:-3000}" -Dsignin="${SIGNIN:-}" \
  -Dmenu="${MENU:-}"
