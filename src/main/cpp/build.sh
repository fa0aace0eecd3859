#!/usr/bin/env bash
# Builds native-lib from the C sources here against Debian's FFmpeg, into $1 (java.library.path),
# and links FFmpeg's libraries there under the names MyApplication loads (libavcodec-57.so, ...).
set -euo pipefail
out="$1"
src="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$out"
java_home="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
libdir="/usr/lib/$(gcc -print-multiarch)"
for pair in avcodec:avcodec-57 avfilter:avfilter-6 avutil:avutil-55 swresample:swresample-2 avformat:avformat-57; do
  lib="$libdir/lib${pair%%:*}.so"
  [ -e "$lib" ] || { echo "$lib missing: apt-get install -y libavcodec-dev libavformat-dev libavfilter-dev libswresample-dev libavutil-dev" >&2; exit 1; }
  ln -sf "$(readlink -f "$lib")" "$out/lib${pair##*:}.so"
done
gcc -shared -fPIC -O2 -Wall -I"$java_home/include" -I"$java_home/include/linux" \
  -o "$out/libnative-lib.so" "$src"/*.c \
  -lavformat -lavcodec -lavfilter -lswresample -lavutil
