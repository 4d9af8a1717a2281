#!/usr/bin/env bash
# Starts the stand-in tier server on a free loopback port and the stand-in game client with the mod,
# in run/, pointed at the server; the server stops when the client ends. Argument: a players file.
set -e
cd "$(dirname "$0")"
players=$(realpath "${1:-stubs/standin/players.json}")
mvn -q -B -Dstyle.color=never compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
cp="$PWD/target/classes:$(cat target/classpath.txt)"
mkdir -p run
java -cp "$cp" standin.TierServer "$players" > run/server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
until port=$(grep -o 'port [0-9]*' run/server.log); do kill -0 $server; sleep 0.2; done
base="http://127.0.0.1:${port#port }"
cd run
java -cp "$cp" -Dhavoctiertagger.api="$base" -Dhavoctiertagger.mojang="$base" standin.GameClient
