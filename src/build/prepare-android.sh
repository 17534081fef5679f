#!/usr/bin/env bash
# Unpacks the AARs Maven resolved, puts their classes on the class path
# (by extracting them into target/classes or target/test-classes), and runs
# aapt over the app's res/ plus every AAR's res/ to get R.java files, a binary
# resource package (resources.ap_) and merged assets for Robolectric.
#
# Called by exec-maven-plugin in generate-sources; usable by hand too:
#   bash src/build/prepare-android.sh <basedir> <builddir>
# Needs: unzip, aapt, /usr/share/android-framework-res/framework-res.apk
#   (apt-get install unzip aapt android-framework-res)
set -euo pipefail
shopt -s nullglob

BASEDIR=$(cd "${1:-.}" && pwd)
BUILD="${2:-$BASEDIR/target}"
FRAMEWORK_RES="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
APP_PKG="com.devlomi.geekscomics"
MIN_SDK=16
TARGET_SDK=27

AAR_DIR="$BUILD/aars"
GEN="$BUILD/generated-sources/aapt"
OUT="$BUILD/android"
CLASSES="$BUILD/classes"
TEST_CLASSES="$BUILD/test-classes"

for f in "$FRAMEWORK_RES"; do [ -f "$f" ] || { echo "missing $f" >&2; exit 1; }; done
command -v aapt >/dev/null || { echo "aapt not found (apt-get install aapt)" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip not found (apt-get install unzip)" >&2; exit 1; }

rm -rf "$AAR_DIR" "$GEN" "$OUT"
mkdir -p "$AAR_DIR" "$GEN" "$OUT/assets" "$CLASSES" "$TEST_CLASSES"

# $BUILD/aar-compile.txt and aar-test.txt are written by
# maven-dependency-plugin:build-classpath (path-separator ':'), in Maven's
# resolution order: direct dependencies in declaration order, then their
# transitive ones, breadth first.
read_list() { [ -s "$1" ] && { tr ':' '\n' < "$1"; echo; } | sed '/^$/d' || true; }

S_ARGS=()
PKGS=()
ASSET_DIRS=()
i=0
unpack() { # $1 = aar, $2 = where its classes go
  local aar="$1" dest="$2" name dir pkg
  i=$((i+1))
  name=$(basename "$aar" .aar)
  dir="$AAR_DIR/$(printf '%03d' "$i")-$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$dest"
  fi
  if [ -d "$dir/libs" ]; then
    for j in "$dir"/libs/*.jar; do
      unzip -q -o "$j" -d "$dest"
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    S_ARGS+=(-S "$dir/res")
    pkg=$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    if [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ]; then
      case ":$(IFS=:; echo "${PKGS[*]:-}"):" in *":$pkg:"*) ;; *) PKGS+=("$pkg");; esac
    fi
  fi
  if [ -d "$dir/assets" ]; then ASSET_DIRS+=("$dir/assets"); fi
}

while read -r aar; do unpack "$aar" "$CLASSES"; done < <(read_list "$BUILD/aar-compile.txt")
while read -r aar; do unpack "$aar" "$TEST_CLASSES"; done < <(read_list "$BUILD/aar-test.txt")

rm -f "$CLASSES/META-INF/MANIFEST.MF" "$TEST_CLASSES/META-INF/MANIFEST.MF"

# merged assets: libraries first (last listed loses), the app's own assets win
for ((k=${#ASSET_DIRS[@]}-1; k>=0; k--)); do cp -R "${ASSET_DIRS[$k]}/." "$OUT/assets/"; done
[ -d "$BASEDIR/src/main/assets" ] && cp -R "$BASEDIR/src/main/assets/." "$OUT/assets/"

EXTRA=$(IFS=:; echo "${PKGS[*]}")
AAPT=(aapt package -f -m
  --auto-add-overlay
  --no-version-vectors
  --min-sdk-version "$MIN_SDK" --target-sdk-version "$TARGET_SDK"
  -M "$BASEDIR/src/main/AndroidManifest.xml"
  -S "$BASEDIR/src/main/res"
  "${S_ARGS[@]}"
  -A "$OUT/assets"
  -I "$FRAMEWORK_RES"
  --extra-packages "$EXTRA"
  -J "$GEN"
  -F "$OUT/resources.ap_")
printf '%q ' "${AAPT[@]}" > "$OUT/aapt-command.txt"; echo >> "$OUT/aapt-command.txt"
"${AAPT[@]}" || { echo "aapt failed; command in $OUT/aapt-command.txt" >&2; exit 1; }

# Robolectric binary-resources config, as the Android Gradle plugin writes it
mkdir -p "$TEST_CLASSES/com/android/tools"
cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_merged_assets=$OUT/assets
android_custom_package=$APP_PKG
PROPS
echo "prepare-android: $i AARs, ${#PKGS[@]} library R packages"
