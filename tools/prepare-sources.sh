#!/usr/bin/env bash
# Copies the app's sources (src/main/java) into the build folder, leaving out every path that
# app/not-compiling.txt names (one path a line, relative to src/main/java; a folder leaves out all
# it holds; '#' starts a comment). The app module compiles the copy.
# usage: prepare-sources.sh SRC LIST DEST
set -euo pipefail
SRC=$1
LIST=$2
DEST=$3
rm -rf "$DEST"
mkdir -p "$(dirname "$DEST")"
cp -a "$SRC" "$DEST"
sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$LIST" | { grep -v '^$' || true; } | while IFS= read -r path; do
  rm -rf "${DEST:?}/$path"
done
