#!/usr/bin/env bash
# Run by the build (generate-sources): unpacks the AARs that Maven copied, puts their classes into
# the compile output and makes R.java (the app's package plus every AAR's package) and the binary resource package with
# Debian's aapt, from src/main/res and every AAR's res/. Test-only AARs go into the test output.
set -e
aars=$1 out=$2
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$out/classes" "$out/test-classes" "$out/generated-sources/r"
for a in "$out"/test-aars/*.aar; do
    unzip -p "$a" classes.jar > "$a.jar" && (cd "$out/test-classes" && unzip -qo "$a.jar")
done
res=() pkgs=()
for a in "$aars"/*.aar; do
    d=${a%.aar}
    rm -rf "$d" && unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && (cd "$out/classes" && unzip -qo "$d/classes.jar")
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res[@]}" -A "$root/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"
# The app keeps its own hand-written Manifest class for the C2D permission.
rm -f "$out/generated-sources/r/org/gallatix/hamstringsoloelite/Manifest.java"
