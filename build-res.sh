#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar (classes into target/classes, res/ kept there),
# then runs Debian's aapt once: R for the app and every R package the code uses, and the resource
# package Robolectric reads (target/resources.ap_).
set -e
cd "$(dirname "$0")"
mkdir -p target/classes target/generated-sources/r
pkgs=$1
for a in target/aar/*.aar; do
  d=${a%.aar}
  mkdir -p "$d"
  (cd "$d" && unzip -qo "../$(basename "$a")")
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/classes
  if [ -d "$d/res" ]; then
    pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    res="$res -S $d/res"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --extra-packages "$pkgs" $([ -d src/main/assets ] && echo -A src/main/assets) -F target/resources.ap_
