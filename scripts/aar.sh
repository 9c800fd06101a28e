#!/usr/bin/env bash
# Unpacks the AARs Maven copied to <target>/aars, puts their classes on the class paths
# (<target>/classes), runs aapt once over the app's and the AARs' resources and compiles the R classes.
set -euo pipefail
target=$1
cd "$(dirname "$0")/.."
out=$target/aar
rm -rf "$out"; mkdir -p "$out" "$target/classes" "$target/r"
res=(-S src/main/res)
pkgs=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$out/$name
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || true
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt1 rejects a format on android: attributes inside declare-styleable
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's/(<attr) format="[^"]*" (name="android:[^"]*")/\1 \2/g; s/(<attr name="android:[^"]*") format="[^"]*"/\1/g' {} +
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        pkgs+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
rm -rf "$target/aars"
extra=$(IFS=:; echo "${pkgs[*]}")
rm -rf "$target/r"; mkdir -p "$target/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
    -J "$target/r" -F "$target/codingcubroidv2.ap_"
javac -nowarn -d "$target/classes" $(find "$target/r" -name '*.java')
