#!/usr/bin/env bash
# Starts the stand-in store server (stubs/server) on a loopback port, points the app at it, and
# starts the app: HomeScreenActivity in Robolectric's sandbox, driven by the commands of the file
# given as the first argument, or of standard input (README.md lists them).
set -euo pipefail
cd "$(dirname "$0")/.."
port=${PORT:-8765}
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test.cp >&2 </dev/null
java stubs/server/StoreServer.java "$port" > target/server.log 2>&1 </dev/null &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for i in $(seq 1 100); do (exec 3<>/dev/tcp/127.0.0.1/"$port") 2>/dev/null && break; sleep 0.2; done
java --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Dmilator.server=127.0.0.1:"$port" \
  -cp "target/test-classes:target/classes:$(cat target/test.cp)" milator.host.StartApp "$@"
