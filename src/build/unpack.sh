#!/usr/bin/env bash
# Build step (run by the pom): unpacks the AARs that copy-dependencies put in target/aar, puts their
# classes in target/classes, and has Debian's aapt write R for the app and each library, and
# target/app.ap_, the resource package that Robolectric reads.
set -e
cd "$(dirname "$0")/../.."
res=(); pkgs=()
mkdir -p target/classes target/generated-sources/r
for aar in target/aar/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; unzip -q "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/classes
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J target/generated-sources/r -F target/app.ap_
