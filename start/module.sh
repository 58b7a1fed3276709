#!/bin/sh
# Runs the module as the Xposed framework would, on the stand-in target app in stubs/target-app,
# after the app saved the toggles: PROMOTED=on|off and COMMENTS=on|off (both on by default).
set -e
cd "$(dirname "$0")/.."
mvn -q test -Dtest=ModuleExample -Dsurefire.failIfNoSpecifiedTests=false \
    -Dpromoted="${PROMOTED:-on}" -Dcomments="${COMMENTS:-on}"
