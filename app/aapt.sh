#!/usr/bin/env bash
# Runs aapt (v1, Debian's) for the Maven build: R.java for the app package, the extra
# package(s) and every AAR's package; a binary resources apk and the
# com/android/tools/test_config.properties that points Robolectric at it.
# usage: aapt.sh <project root, holding src/main> <build dir>
set -euo pipefail
BASE=$1
OUT=$2
APP_PKG=com.bokecc.dance
EXTRA_PKGS=com.ixdatia.fitness:butterknife:com.qq.e
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AARS=$OUT/aars                        # exploded AARs (tools/explode-aars.sh)
GEN=$OUT/generated-sources/r
APK=$OUT/robolectric/resources.ap_
CFG=$OUT/generated-test-resources/robolectric/com/android/tools

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$GEN" "$(dirname "$APK")" "$CFG"
mkdir -p "$GEN" "$(dirname "$APK")" "$CFG"

# app res first (highest priority), then each AAR's res as an overlay
RES_ARGS=(-S "$BASE/src/main/res")
PKGS=$EXTRA_PKGS
if [ -d "$AARS" ]; then
  while IFS= read -r manifest; do
    dir=$(dirname "$manifest")
    # each AAR's own package gets an R class too: the AAR's classes.jar has none
    pkg=$(grep -o 'package="[^"]*"' "$manifest" | head -1 | cut -d'"' -f2 || true)
    if [ -n "$pkg" ]; then PKGS="$PKGS:$pkg"; fi
    if [ -d "$dir/res" ]; then RES_ARGS+=(-S "$dir/res"); fi
  done < <(find "$AARS" -name AndroidManifest.xml | sort)
fi
ASSET_ARGS=()
if [ -d "$BASE/src/main/assets" ]; then ASSET_ARGS=(-A "$BASE/src/main/assets"); fi

aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  --custom-package "$APP_PKG" \
  --extra-packages "$PKGS" \
  -F "$APK"

# Robolectric 4.18.1 (DefaultManifestFactory) reads exactly these three keys; binary resources
# come from the apk (android_merged_resources / android_merged_assets are no longer read).
cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$APK
android_custom_package=$APP_PKG
PROPS
