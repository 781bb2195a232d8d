#!/usr/bin/env bash
# Starts the local cloud stand-in (stubs/) and the app under Robolectric against it, as a user
# starts it: prints the text of each screen it reaches and writes target/try/*.png.
# `try.sh offline`: the licence server answers too late for the app (it gives up after 10 s), so
# the board runs in its offline grace period and the try goes on into Settings.
set -euo pipefail
cd "$(dirname "$0")/.."
port=${PORT:-8787}
latency=2
[ "${1:-}" = offline ] && latency=12
python3 stubs/cloud_stub.py --port "$port" --orders stubs/orders.json --latency "$latency" &
stub=$!
trap 'kill $stub' EXIT
sleep 1
bash tools/build.sh -Dtest=AppTry -Dsurefire.failIfNoSpecifiedTests=false -Dosb.cloud="http://127.0.0.1:$port"
