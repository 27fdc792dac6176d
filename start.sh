#!/usr/bin/env bash
# Builds the MIDlet and opens it in MicroEmulator's phone window (640x530), with the JAD ftxz.jad.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
cp="target/ftxz-1.0.jar:$(cat target/classpath.txt)"
java -cp "$cp" org.microemu.app.Main com.bravaro.ftxz.main.MainMIDlet --propertiesjad ftxz.jad --resizableDevice 640 530
