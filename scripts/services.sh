#!/usr/bin/env bash
# Starts or stops the servers the app talks to on this machine: PostgreSQL and the Parse server
# (parse-server from npm, pinned in parse-server/package.json) on 127.0.0.1:1337/parse.
# The conference-API stand-in needs no start here: tests and the start command run it in-process.
set -eu
cd "$(dirname "$0")/.."
APP_ID=$(sed -n "s:.*name=\"parse_app_id\">\([^<]*\)<.*:\1:p" src/main/res/values/*.xml | head -1)
MASTER_KEY=conference-master-key
DB_URI=postgres://parse:parse@127.0.0.1:5432/parse
case "${1:-start}" in
  start)
    curl -sf http://127.0.0.1:1337/parse/health > /dev/null && exit 0
    pg_ctlcluster 15 main start 2>/dev/null || true
    runuser -u postgres -- psql -tAc "SELECT 1 FROM pg_roles WHERE rolname='parse'" | grep -q 1 ||
      runuser -u postgres -- psql -qc "CREATE ROLE parse LOGIN PASSWORD 'parse'"
    runuser -u postgres -- psql -tAc "SELECT 1 FROM pg_database WHERE datname='parse'" | grep -q 1 ||
      runuser -u postgres -- psql -qc "CREATE DATABASE parse OWNER parse"
    [ -d parse-server/node_modules ] || (cd parse-server && npm ci --no-audit --no-fund)
    PARSE_SERVER_LOGS_FOLDER=target-parse-logs nohup parse-server/node_modules/.bin/parse-server --appId "$APP_ID" --masterKey "$MASTER_KEY" \
      --databaseURI "$DB_URI" --mountPath /parse --port 1337 --host 127.0.0.1 \
      --serverURL http://127.0.0.1:1337/parse --allowClientClassCreation true > target-parse.log 2>&1 &
    echo $! > target-parse.pid
    for _ in $(seq 60); do
      curl -sf http://127.0.0.1:1337/parse/health > /dev/null && exit 0
      sleep 1
    done
    echo "parse-server did not start" >&2; cat target-parse.log >&2; exit 1 ;;
  stop)
    [ -f target-parse.pid ] && kill "$(cat target-parse.pid)" 2>/dev/null || true
    rm -f target-parse.pid
    pg_ctlcluster 15 main stop 2>/dev/null || true ;;
esac
