#!/usr/bin/env bash
# Starts the game in MicroEmulator's window, with the score server stand-in (stubs/) on this
# machine. The game reaches the stand-in through the JVM's HTTP proxy setting, so the score
# server's address in the code stays as it is. Usage: bash run.sh [port]
set -eu
cd "$(dirname "$0")"
port=${1:-8089}
mvn -B -q package -DskipTests
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java stubs/ScoreServer.java "$port" stubs/scores.txt &
server=$!
trap 'kill $server 2>/dev/null' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" -cp "$(cat target/classpath.txt)" \
    org.microemu.app.Main --resizableDevice 640 360 --rms file -cp target/cricket.jar com.torsato.cricket.CricketMidlet
