#!/bin/sh
# Builds the NativeSupport stand-in (shared memory only) into target/native/libNativeSupport.so.
set -e
cd "$(dirname "$0")/../.."
JDK=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
mkdir -p target/native
gcc -shared -fPIC -O2 -Wall -I"$JDK/include" -I"$JDK/include/linux" \
	-o target/native/libNativeSupport.so stubs/native/NativeSupport.c -lrt
