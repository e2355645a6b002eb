#!/bin/sh
# Unpacks the AARs that the pom copied to <target>/aar-files, puts their classes into
# <target>/classes, and makes R (for the app and every AAR package) and <target>/resources.ap_
# with Debian's aapt. Called by the pom in generate-sources: build-r.sh <target folder>
set -e
TARGET=$1
RES="-S src/main/res"
PKGS=""
mkdir -p "$TARGET/classes" "$TARGET/generated-sources/r"
for f in "$TARGET"/aar-files/*.aar; do
    d="$TARGET/aar/$(basename "$f" .aar)"
    if [ ! -d "$d" ]; then
        mkdir -p "$d"
        unzip -q -o "$f" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -q -o "$j" -x 'META-INF/*' -d "$TARGET/classes"
        done
    fi
    [ -d "$d/res" ] && RES="$RES -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -n "$p" ] && PKGS="$PKGS:$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$TARGET/generated-sources/r" -F "$TARGET/resources.ap_" \
    --extra-packages "${PKGS#:}"
