#!/usr/bin/env bash
# Unpacks the AndroidX AARs that Maven copied into target/aar, puts their classes on the class
# paths, and links the app's resources with Debian's aapt: R classes with final ids for the app
# and each library, and the resource APK that Robolectric reads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
unpacked="$target/aar/unpacked"
rm -rf "$unpacked"
mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

res_args=(-S "$base/src/main/res")
packages=()

# Copies the classes of an unpacked AAR into the given class folder.
put_classes() {
    local dir=$1 classes=$2 jar
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then
            unzip -q -o "$jar" -d "$classes"
        fi
    done
}

for aar in "$target"/aar/main/*.aar; do
    dir="$unpacked/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    put_classes "$dir" "$target/classes"
    if [ -d "$dir/res" ]; then
        # aapt 1 reads resources written for aapt2 only after these rewrites; it knows no API 30+.
        rm -rf "$dir"/res/*-v3[0-9]*
        find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -pi -e '
            s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
            s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g;
            s/<attr format="[^"]*"\s+(name="android:)/<attr $1/g;
            s/<dimen name="([^"]+)">([^<]*%)<\/dimen>/<item type="dimen" format="fraction" name="$1">$2<\/item>/g;
        ' {} +
        find "$dir/res" -name '*.xml' -not -path '*/values*' -exec perl -pi -e 's/="\@id\//="\@+id\//g' {} +
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

for aar in "$target"/aar/test/*.aar; do
    [ -f "$aar" ] || continue
    dir="$unpacked/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    put_classes "$dir" "$target/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    "${res_args[@]}" -A "$base/src/main/assets" \
    -J "$target/generated-sources/r" -F "$target/screentime.ap_" \
    --extra-packages "$extra"
