#!/usr/bin/env bash
# Starts the plugin the way a server admin does, on the stand-ins of stubs/: the alert service
# stand-in in the background, with one server registered, and the stand-in game server in the
# foreground with the plugin jar in run/plugins/. Type console lines; "stop" ends both.
set -euo pipefail
cd "$(dirname "$0")/.."
[ -f plugin/target/Jarvis.jar ] && [ -f stubs/target/stubs.jar ] || mvn -q -B -DskipTests package
mkdir -p run/plugins
cp plugin/target/Jarvis.jar run/plugins/
id=${SERVER_ID:-server-1}
key=${VALIDATION_KEY:-$(od -An -tx1 -N8 /dev/urandom | tr -d ' \n')}
java -cp stubs/target/stubs.jar standin.AlertService run/service.jks "$id:$key" &
service=$!
trap 'kill $service 2>/dev/null' EXIT
for _ in $(seq 120); do
  (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
  kill -0 $service 2>/dev/null || exit 1
  sleep 0.5
done
echo "Registered with the alert service stand-in. To fetch the keys, type: jarvis getkeys $id $key"
cd run
java -Djdk.net.hosts.file=../stubs/hosts -Djavax.net.ssl.trustStore=service.jks -jar ../stubs/target/stubs.jar
