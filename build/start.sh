#!/usr/bin/env bash
# The start: builds the stand-in backend and the app, starts the stand-in on 127.0.0.1, then lets Robolectric,
# the app's host here, start the app from its manifest (EasyChatApplication, then the launcher, WelcomeActivity),
# grant the storage permission as a person taps "allow", print the first screen's texts and save its picture to
# target/start-screen.png. The stand-in's output (with the SMS codes it delivers) is stubs/server/target/standin.log.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -ntp -q -f stubs/server/pom.xml package -DskipTests
port=${STANDIN_PORT:-18080}
log="$PWD/stubs/server/target/standin.log"
java -jar stubs/server/target/stand-in-server.jar "$port" > "$log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
mvn -B -ntp -q test -Dtest=StartScreen -Dsurefire.failIfNoSpecifiedTests=false \
    -Dcynolio.server="http://127.0.0.1:$port" -Dcynolio.sms="$log"
