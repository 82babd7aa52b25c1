#!/bin/bash
# Android library (AAR) + resource step for a Maven build without Gradle.
# Called by exec-maven-plugin in generate-sources with cwd = ${project.basedir}.
#   $1 = target dir, $2 = app package, $3 = framework-res.apk (aapt -I)
set -euo pipefail
T=$1 PKG=$2 FW=$3
R=$T/generated-sources/r
rm -rf "$T/aar-x" "$R"
mkdir -p "$T/aar-x" "$R" "$T/classes" "$T/test-classes/com/android/tools"
res=() pkgs=() assets=()
[ -d src/main/assets ] && assets+=(-A src/main/assets)
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for aar in "$T"/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aar-x/$scope/$(basename "$aar" .aar)
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    # classes.jar (+ libs/*.jar) of every AAR go on the class path via target/(test-)classes
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$out"
    done
    [ $scope = main ] || continue
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
    [ -d "$d/assets" ] && [ -n "$(ls -A "$d/assets")" ] && assets+=(-A "$d/assets")
    # an R class is needed only for libraries whose R.txt lists symbols
    [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  done
done
rm -rf "$T/classes/META-INF" "$T/test-classes/META-INF"   # jar manifests/version files of the AARs
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I "$FW" -J "$R" --extra-packages "$extra" \
  -F "$T/resources.ap_"
# binary resources mode: Robolectric takes resources AND assets from the .ap_
find "$R" -name Manifest.java -delete   # the app keeps its own Manifest.java
B=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
PROPS
