#!/usr/bin/env bash
# Run as root: installs the Debian packages that the client, its tests and tries need, starts the
# PostgreSQL cluster and loads the core schema and the TO_Server stand-in (stubs/) afresh.
set -euo pipefail
cd "$(dirname "$0")/.."

missing=()
for package in postgresql libmicroba-java xvfb xauth; do
  dpkg -s "$package" >/dev/null 2>&1 || missing+=("$package")
done
if [ ${#missing[@]} -gt 0 ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}"
fi

pg_ctlcluster 15 main status >/dev/null 2>&1 || pg_ctlcluster 15 main start
until pg_isready -q -h localhost; do sleep 1; done

cat db/schema.sql stubs/to_server.sql | runuser -u postgres -- psql -q -v ON_ERROR_STOP=1 -d postgres
