#!/usr/bin/env bash
# Starts the local cloud stand-in (stubs/) and the app under Robolectric against it, as a user
# starts it: prints the text of each screen it reaches and writes target/try/*.png.
set -euo pipefail
cd "$(dirname "$0")/.."
port=${PORT:-8787}
python3 stubs/cloud_stub.py --port "$port" --orders stubs/orders.json --latency 2 &
stub=$!
trap 'kill $stub' EXIT
sleep 1
bash tools/build.sh -Dtest=AppTry -Dsurefire.failIfNoSpecifiedTests=false -Dosb.cloud="http://127.0.0.1:$port"
