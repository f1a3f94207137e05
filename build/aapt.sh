#!/usr/bin/env bash
# Unpacks the AAR and apklib dependencies (target/deps), puts their classes in target/classes
# and generates R for the app and each library with Debian's aapt.
set -e
t=target
mkdir -p "$t/exploded" "$t/classes" "$t/generated-sources/r"
res=() packages=()
for f in "$t"/deps/*.aar "$t"/deps/*.apklib; do
    n=$(basename "${f%.*}")
    d="$t/exploded/$n"
    [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$f" -d "$d"; }
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes"
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
    -F "$t/citizen.ap_" --extra-packages "$extra"
