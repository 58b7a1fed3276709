#!/bin/sh
# Starts the app under Robolectric with the stand-ins from stubs/: su and am first on the PATH
# (through the build), the releases API on 127.0.0.1 serving RELEASES (default stubs/releases.json).
# ROOT=denied makes su refuse root. Prints the screen's text and writes target/app-start.png.
set -e
cd "$(dirname "$0")/.."
releases=${RELEASES:-stubs/releases.json}
port=${PORT:-18765}
state=target/stub-state
mkdir -p "$state" && rm -f "$state/su-denied"
[ "${ROOT:-granted}" = denied ] && touch "$state/su-denied"
python3 stubs/releases_api.py "$releases" "$port" 2>/dev/null &
server=$!
trap 'kill $server' EXIT
mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
    -Dreddidnt.releases.url="http://127.0.0.1:$port/repos/Xposed-Modules-Repo/com.welmeria.reddidnt/releases/latest"
