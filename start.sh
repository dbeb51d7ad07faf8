#!/bin/sh
# Starts the Townpal guide in MicroEmulator's window, with the stand-ins from stubs/:
# the Townpal sync replacement on port 8089 and the Google Maps stand-in on port 8090.
# IMEI=... sets the phone's com.nokia.mid.IMEI; extra arguments go to MicroEmulator
# (e.g. --rms memory for a second guide with its own record store).
# The inflation threshold keeps Java 17's reflection from generating accessor classes,
# which MicroEmulator's MIDlet class loader cannot load.
set -e
cd "$(dirname "$0")"
mvn -q -B -DskipTests compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
CP=target/classes:$(cat target/cp.txt)
java -cp "$CP" stubs.SyncServer 8089 stubs/venues.txt &
SYNC=$!
java -cp "$CP" stubs.MapsStandIn 8090 &
MAPS=$!
trap 'kill $SYNC $MAPS 2>/dev/null' EXIT
java -Dsun.reflect.inflationThreshold=2147483647 -Dcom.nokia.mid.IMEI="${IMEI:-350000000000001}" -Dtownpal.maps.url=http://localhost:8090/maps \
    -cp "$CP" org.microemu.app.Main "$@" net.weldator.app.weldator
