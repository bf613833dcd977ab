#!/usr/bin/env bash
# Starts the backend stand-in on 127.0.0.1:13000 and the program against it: a debug build
# (-Dapp.debug=true) whose api_environment.json selects LOCAL. user.home is $DALVIFEN_HOME, or a
# new temporary folder, so that nothing of a real home is touched. Arguments are further JVM
# options of the program (e.g. -Ddidit.workflow.id=local). Build first:
#   mvn -B -q package -DskipTests
# Where there is no display: xvfb-run -a ./start.sh
set -euo pipefail
cd "$(dirname "$0")"
home=${DALVIFEN_HOME:-$(mktemp -d)}
mkdir -p "$home/.dalvifen"
echo '{"environment":"LOCAL"}' > "$home/.dalvifen/api_environment.json"
echo "user.home: $home"

java -cp "stubs/backend/target/backend-stub-1.0.0-SNAPSHOT.jar:$(cat stubs/backend/target/runtime-classpath.txt)" \
    com.dalvifen.stub.backend.BackendStubKt &
backend=$!
trap 'kill $backend' EXIT
for _ in $(seq 100); do
    (exec 3<>/dev/tcp/127.0.0.1/13000) 2>/dev/null && break
    sleep 0.1
done
# The stand-in gone means it could not listen (port 13000 taken): stop rather than talk to another.
kill -0 $backend

java -Duser.home="$home" -Dapp.debug=true "$@" \
    -cp "app/target/app-1.0.0-SNAPSHOT.jar:$(cat app/target/runtime-classpath.txt)" com.dalvifen.core.desktop.MainKt
