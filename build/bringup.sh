#!/usr/bin/env bash
# Bring-up step: copies src/main/java to target/bringup-src less the files that build/pending.txt
# names (one path a line, relative to src/main/java), which do not compile yet.
set -euo pipefail
rm -rf target/bringup-src; mkdir -p target/bringup-src
cp -r src/main/java/. target/bringup-src/
while IFS= read -r f; do [ -n "$f" ] && rm -f "target/bringup-src/$f"; done < build/pending.txt
