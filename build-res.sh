#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar-files: their classes.jar (and libs/*.jar) onto the
# class path (target/classes), their res/ to aapt. Debian's aapt then makes R.java for the app, for
# com.syrimex.hlstreet_library and for every AAR package, and target/resources.ap_ (with the assets),
# which Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
FW=/usr/share/android-framework-res/framework-res.apk
T=target
rm -rf "$T/aars" "$T/generated-sources/r"; mkdir -p "$T/aars" "$T/classes" "$T/generated-sources/r"
for f in "$T"/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  unzip -q -o "$f" -d "$T/aars/$n"
  for j in "$T/aars/$n/classes.jar" "$T/aars/$n"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$T/classes"; fi
  done
done
RES=(-S src/main/res)
PKGS=(com.syrimex.hlstreet_library)
for d in "$T"/aars/*; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); PKGS+=("$pkg")
  elif [ -s "$d/R.txt" ]; then PKGS+=("$pkg"); fi
done
rm -rf "$T/merged-assets"; mkdir -p "$T/merged-assets"
for a in "$T"/aars/*/assets src/main/assets; do
  if [ -d "$a" ]; then cp -r "$a"/. "$T/merged-assets"/; fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${RES[@]}" -A "$T/merged-assets" -I "$FW" \
  --extra-packages "$EXTRA" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
