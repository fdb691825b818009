#!/usr/bin/env bash
# Brings up the backend when it is not up: PostgreSQL, with the okhthayati role and database
# created once, and parse-server (index.js) on port 1337. Then runs the given command, or waits
# until interrupted when there is none. On exit it ends only what it started.
set -euo pipefail
cd "$(dirname "$0")"
read -r pg_version pg_cluster _ < <(pg_lsclusters -h | head -n 1)
started_pg= server_pid=
stop() {
    [ -n "$server_pid" ] && kill "$server_pid" 2>/dev/null
    [ -n "$started_pg" ] && pg_ctlcluster "$pg_version" "$pg_cluster" stop
    return 0
}
trap stop EXIT
trap 'exit 130' INT TERM

if ! pg_isready -q -h localhost; then
    pg_ctlcluster "$pg_version" "$pg_cluster" start
    started_pg=1
    until pg_isready -q -h localhost; do sleep 0.2; done
fi
if ! su postgres -c "psql -tAc \"SELECT 1 FROM pg_roles WHERE rolname = 'okhthayati'\"" | grep -q 1; then
    su postgres -c "psql -c \"CREATE ROLE okhthayati LOGIN PASSWORD 'okhthayati'\""
    su postgres -c "createdb -O okhthayati okhthayati"
fi

if ! curl -s -o /dev/null http://localhost:1337/parse/health; then
    node index.js >> parse-server.log 2>&1 &
    server_pid=$!
    until curl -s -o /dev/null http://localhost:1337/parse/health; do
        kill -0 "$server_pid" || exit 1
        sleep 0.5
    done
fi

if [ $# -gt 0 ]; then
    (cd .. && "$@")
else
    echo "Backend up at http://localhost:1337/parse; Ctrl-C ends what this script started."
    wait
fi
