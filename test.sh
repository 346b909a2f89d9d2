#!/usr/bin/env bash
# The build and its tests: starts and seeds the backend stand-in (stubs/backend), runs `mvn -B test`
# (arguments are passed on), stops the backend, and exits with Maven's code.
set -uo pipefail
cd "$(dirname "$0")"
trap 'stubs/backend/stop.sh' EXIT
stubs/backend/start.sh && node stubs/backend/seed.js || exit 1
mvn -B test "$@"
