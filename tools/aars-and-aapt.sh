#!/bin/bash
# Run by exec-maven-plugin in generate-sources, with the build folder as $1.
# Unpacks the AARs that maven-dependency-plugin copied, puts the main ones' classes into the build's classes,
# and runs aapt over src/main/res plus every AAR's res: R.java for the app and each library package, and the
# resource APK that Robolectric loads (src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
T=${1:-$PWD/target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FRAMEWORK ] || { echo "need: apt-get install aapt android-framework-res" >&2; exit 1; }
rm -rf "$T/aars" "$T/generated-sources/r"; mkdir -p "$T/aars" "$T/classes" "$T/generated-sources/r"
res_args=(); pkgs=()
for aar in "$T"/aar-files/*.aar "$T"/test-aar-files/*.aar; do
  [ -f "$aar" ] || continue
  n=$(basename "$aar" .aar); d=$T/aars/$n
  mkdir -p "$d"; (cd "$d" && jar xf "$aar")
  case "$aar" in "$T"/aar-files/*) (cd "$T/classes" && for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && jar xf "$j"; done; rm -rf META-INF) ;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" \
  -A src/main/assets \
  -I "$FRAMEWORK" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"
