#!/usr/bin/env bash
# bash run.sh test   builds the app and runs its tests under Robolectric
# bash run.sh start  starts the app as Android would and prints the screen it lands on
# Both install the Debian packages the build needs when they are missing, and run with the server
# replacement from stubs/server (started here when it isn't running, and stopped again after).
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y aapt android-framework-res
fi
case "${1:-test}" in
    test)  exec bash stubs/server/with-server.sh mvn -B test ;;
    start) exec bash stubs/server/with-server.sh mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false ;;
    *)     echo "usage: bash run.sh [test|start]" >&2; exit 2 ;;
esac
