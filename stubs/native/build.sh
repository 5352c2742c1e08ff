#!/bin/sh
# Builds the native stand-ins in this folder (see each .c file's top comment) into OUT as
# lib<name>.so, with the machine's gcc and the JNI headers of the JDK at JDK.
# usage: build.sh JDK OUT   (the pom passes ${java.home} and target/native)
set -e
JDK=$1; OUT=$2; SRC=$(dirname "$0")
[ -f "$JDK/include/jni.h" ] || JDK=$JDK/..
mkdir -p "$OUT"
CC="gcc -shared -fPIC -O2 -Wall -I$JDK/include -I$JDK/include/linux"
$CC -o "$OUT/libts_face_beautify_jni.so" "$SRC/ts_face_beautify_jni.c" -ljpeg
$CC -o "$OUT/libsmart_cut_jni.so" "$SRC/smart_cut_jni.c"
