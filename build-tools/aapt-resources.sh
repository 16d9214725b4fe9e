#!/usr/bin/env bash
# Called by maven-antrun-plugin in generate-sources (see pom.xml).  $1 = ${project.build.directory}
# Needs: Debian packages aapt + android-framework-res (framework-res.apk = API 29), unzip.
#  1. unpack each AAR copied by maven-dependency-plugin into target/aar/<name>/
#  2. unzip classes.jar + libs/*.jar of main AARs into target/classes, of test-only AARs into target/test-classes
#  3. aapt: R.java for com.dorbevik.linksoft and every library package that has resources or R.txt symbols,
#     plus target/resources.apk (app res over library res, assets/)
#  4. target/test-classes/com/android/tools/test_config.properties for Robolectric
set -euo pipefail
TARGET=$(cd "$1" && pwd)
BASE=$(cd "$TARGET/.." && pwd)
APP_PACKAGE=com.dorbevik.linksoft
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

stamp="$TARGET/aar/.stamp"
inputs=$(cd "$TARGET/aar-files" && ls main test 2>/dev/null | md5sum | cut -d' ' -f1)
res_newer=$(find "$BASE/src/main/res" "$BASE/src/main/assets" "$BASE/src/main/AndroidManifest.xml" "$0" -newer "$stamp" 2>/dev/null | head -1 || true)
if [ -f "$stamp" ] && [ "$(cat "$stamp")" = "$inputs" ] && [ -z "$res_newer" ] && [ -f "$TARGET/resources.apk" ]; then
  echo "[aapt-resources] up to date"; exit 0
fi

rm -rf "$TARGET/aar" "$TARGET/generated-sources/r"
mkdir -p "$TARGET/aar/main" "$TARGET/aar/test" "$TARGET/classes" "$TARGET/test-classes" "$TARGET/generated-sources/r"

unpack() { # $1 = aar file, $2 = dest dir, $3 = classes dest
  mkdir -p "$2"
  unzip -q -o "$1" -d "$2"
  local j
  for j in "$2"/classes.jar "$2"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$3"; fi
  done
}
for f in "$TARGET"/aar-files/main/*.aar; do
  unpack "$f" "$TARGET/aar/main/$(basename "$f" .aar)" "$TARGET/classes"
done
# jiecao 5.5.4 names three pre-androidx classes; their androidx names have the same length
find "$TARGET/classes/fm/jiecao" -name '*.class' -print0 | xargs -0 -r perl -0777 -pi -e 's{android/support/v7/}{androidx/appcompat/}g'
for f in "$TARGET"/aar-files/test/*.aar; do
  [ -f "$TARGET/aar-files/main/$(basename "$f")" ] && continue   # already on the main class path
  unpack "$f" "$TARGET/aar/test/$(basename "$f" .aar)" "$TARGET/test-classes"
done

# aapt (v1) does not accept some things that AGP's aapt2 accepts in AAR value files:
#  - <id name="x"/>                          -> <item type="id" name="x"/>
#  - <attr name="android:alpha" format="..."/> inside a declare-styleable ("already defined") -> drop the format
find "$TARGET"/aar/main/*/res -path '*/values*' -name '*.xml' -print0 2>/dev/null | xargs -0 -r perl -pi -e '
  s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
  s{<attr format="[^"]*" name="(android:[^"]+)"}{<attr name="$1"}g;
  s{<attr name="(android:[^"]+)" format="[^"]*"}{<attr name="$1"}g;'

#  - forward references "@id/x" in layouts (aapt2 allows them)        -> "@+id/x"
find "$TARGET"/aar/main/*/res -name '*.xml' ! -path '*/values*' -print0 2>/dev/null | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'

# resource folders and packages of the main AARs (app first: first -S wins in aapt)
res_args=(-S "$BASE/src/main/res")
packages=()
# A library gets an R class when it has resources or its R.txt lists symbols (those can be inherited
# from its dependencies, and its code may use them through its own R).
for d in "$TARGET"/aar/main/*/; do
  has_res=
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); has_res=1; fi
  if [ -n "$has_res" ] || [ -s "$d/R.txt" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ]; then packages+=("$pkg"); fi
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

asset_args=()
[ -d "$BASE/src/main/assets" ] && asset_args=(-A "$BASE/src/main/assets")

echo "[aapt-resources] ${#packages[@]} library packages get an R class"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" "${asset_args[@]}" \
  --extra-packages "$extra" \
  -J "$TARGET/generated-sources/r" \
  -F "$TARGET/resources.apk" > "$TARGET/aapt.log" 2>&1 || {
    grep -v 'libpng warning' "$TARGET/aapt.log" >&2
    echo "[aapt-resources] aapt failed, full output in $TARGET/aapt.log" >&2; exit 1; }

mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$TARGET/resources.apk
android_custom_package=$APP_PACKAGE
PROPS
echo "$inputs" > "$stamp"
