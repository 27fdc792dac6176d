#!/usr/bin/env bash
# Builds the MIDlet, starts the platform server's stand-in (stubs/) on 127.0.0.1:9090 and opens the
# MIDlet in MicroEmulator's phone window (640x530) with the JAD ftxz.jad, which points at it.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
cp="target/ftxz-1.0.jar:$(cat target/classpath.txt)"
java -cp "target/test-classes:$cp" platform.PlatformServer 9090 &
server=$!
trap 'kill $server' EXIT
java -cp "$cp" org.microemu.app.Main com.bravaro.ftxz.main.MainMIDlet --propertiesjad ftxz.jad --resizableDevice 640 530
