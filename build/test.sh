#!/usr/bin/env bash
# The README's test command: builds and tests the stand-in backend, then builds the app and runs its tests
# under Robolectric, with the stand-in running on this machine for the tests that talk to it. Its output, where it
# delivers each SMS code, is handed to the tests (cynolio.sms), which read the codes there as a person reads an SMS.
# Its arguments go to the app's Maven run (e.g. -Dtest=AccountJobsTest).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -ntp -f stubs/server/pom.xml package
port=${STANDIN_PORT:-18080}
log="$PWD/stubs/server/target/standin.log"
java -jar stubs/server/target/stand-in-server.jar "$port" > "$log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
mvn -B -ntp test -Dcynolio.server="http://127.0.0.1:$port" -Dcynolio.sms="$log" "$@"
