#!/bin/sh
# Builds the native capture library (telleRa.c over libpcap; needs gcc and libpcap-dev) into the
# folder given (default target/native), under every name IIIlIlll1IllIlll may load:
# telleRa / telleRa64, and otherPET / otherPET64 for a build without its product file.
# Run the programs with -Djava.library.path=<that folder>.
set -e
cd "$(dirname "$0")/../.."
out=${1:-target/native}
[ -n "$JAVA_HOME" ] || JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$out"
gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
	-o "$out/libtelleRa64.so" stubs/native/telleRa.c -lpcap
for n in telleRa otherPET otherPET64; do ln -sf libtelleRa64.so "$out/lib$n.so"; done
