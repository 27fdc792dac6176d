#!/usr/bin/env bash
# Builds the MIDlet and opens it in MicroEmulator's phone window (640x530) with the JAD ftxz.jad,
# which points at the platform server's stand-in (stubs/) on 127.0.0.1:9090. The stand-in is started
# beside it unless one already answers there; `./start.sh server` runs the stand-in alone.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
cp="target/ftxz-1.0.jar:$(cat target/classpath.txt)"
server="java -cp target/test-classes:$cp platform.PlatformServer 9090"
if [ "${1:-}" = server ]; then
  exec $server
fi
if ! (exec 3<>/dev/tcp/127.0.0.1/9090) 2>/dev/null; then
  $server &
  trap "kill $!" EXIT
fi
java -cp "$cp" org.microemu.app.Main com.bravaro.ftxz.main.MainMIDlet --propertiesjad ftxz.jad --resizableDevice 640 530
