#!/usr/bin/env bash
# The Android steps plain Maven lacks; run by exec-maven-plugin in generate-sources, after
# dependency:copy-dependencies has put the AARs in target/aars/{main,test}.
# 1. Unpacks each AAR; its classes.jar and libs/*.jar go to target/aar-classes/{main,test}.
# 2. aapt: R.java for com.quavolix.lizhu and every AAR package with resources
#    (target/generated-sources/r) and the resource apk Robolectric reads (target/resources.ap_).
# 3. Writes com/android/tools/test_config.properties onto the test class path.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
T=$top/target
manifest=${LIZHU_MANIFEST:-$top/src/main/AndroidManifest.xml}
res=${LIZHU_RES:-$top/src/main/res}
framework=/usr/share/android-framework-res/framework-res.apk
app_package=com.quavolix.lizhu

# $1 = main | test
unpack() {
  local kind=$1 out=$T/aar-classes/$1 x=$T/aars-x/$1 aar name jar
  local stamp
  stamp=$(ls "$T/aars/$kind" 2>/dev/null || true)
  if [ -f "$out/.stamp" ] && [ "$(cat "$out/.stamp")" = "$stamp" ]; then return; fi
  rm -rf "$out" "$x"
  mkdir -p "$out" "$x"
  for aar in "$T/aars/$kind"/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    mkdir -p "$x/$name"
    (cd "$x/$name" && jar xf "$aar")
    for jar in "$x/$name/classes.jar" "$x/$name"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$out" && jar xf "$jar")
    done
  done
  rm -rf "$out/META-INF/MANIFEST.MF"
  echo "$stamp" > "$out/.stamp"
}

unpack main
unpack test

[ -f "$manifest" ] || { echo "prepare-android: no $manifest" >&2; exit 1; }
[ -f "$framework" ] || { echo "prepare-android: no $framework (apt-get install -y aapt android-framework-res)" >&2; exit 1; }

# The app's res first (first match wins), then each AAR's res. The AndroidX AARs (there only for
# easypermissions' classes) clash with the support library's attributes: their res is left out.
args=(-S "$res")
packages=()
for dir in "$T/aars-x/main"/*/; do
  case $(basename "$dir") in androidx.*) continue ;; esac
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && [ "$pkg" != "$app_package" ] && packages+=("$pkg")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" "${args[@]}" -I "$framework" \
  -J "$T/generated-sources/r" --extra-packages "$extra" \
  -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$T/resources.ap_
android_custom_package=$app_package
EOF
