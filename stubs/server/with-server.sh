#!/bin/bash
# Stand-in for the app's own HTTP server (not available); see README.
# Starts server.py when nothing answers yet, runs a command, stops what it started.
#   bash stubs/server/with-server.sh CMD ARGS...   run CMD with the server up; exit with CMD's code
#   bash stubs/server/with-server.sh               start the server in the foreground

HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
STATE="$(cd "$HERE/../.." && pwd)/target/stub-server"
HTTP_PORT="${STUB_HTTP_PORT:-80}"
HTTPS_PORT="${STUB_HTTPS_PORT:-443}"
PY=/usr/bin/python3

answers() {
    (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null
}

mkdir -p "$STATE"

if answers "$HTTP_PORT"; then
    # Someone else's server: only make sure the files the tests point at are there.
    "$PY" "$HERE/server.py" --prepare || exit 1
    if [ $# -eq 0 ]; then
        echo "stub server already answers on 127.0.0.1:$HTTP_PORT"
        exit 0
    fi
    "$@"
    exit $?
fi

if [ $# -eq 0 ]; then
    exec "$PY" "$HERE/server.py"
fi

"$PY" "$HERE/server.py" >"$STATE/server.log" 2>&1 &
PID=$!
trap 'kill "$PID" 2>/dev/null; wait "$PID" 2>/dev/null' EXIT

for _ in $(seq 1 100); do
    if answers "$HTTP_PORT" && answers "$HTTPS_PORT"; then
        break
    fi
    if ! kill -0 "$PID" 2>/dev/null; then
        break
    fi
    sleep 0.2
done
if ! answers "$HTTP_PORT" || ! answers "$HTTPS_PORT"; then
    echo "stub server did not start; its log ($STATE/server.log):" >&2
    cat "$STATE/server.log" >&2
    exit 1
fi

"$@"
exit $?
