#!/usr/bin/env bash
# Unpacks the library AARs onto the class path and links the app's resources with Debian's aapt:
# R.java goes to target/generated-sources/r, the linked resources to target/resources.ap_ (read by Robolectric).
set -euo pipefail
base=$1
target=$2
work=$target/aars/unpacked
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

res_args=()
packages=()
unpack() { # $1 = aar, $2 = class output directory
    local dir=$work/$(basename "$1" .aar)
    mkdir -p "$dir"
    unzip -q -o "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then
            unzip -q -o "$jar" -d "$2"
        fi
    done
}
link() { # the library's resources and R package join the app's
    local dir=$work/$(basename "$1" .aar)
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
}
for aar in "$target"/aars/main/*.aar; do unpack "$aar" "$target/classes"; link "$aar"; done
for aar in "$target"/aars/test/*.aar; do unpack "$aar" "$target/test-classes"; done

assets=()
if [ -d "$base/src/main/assets" ]; then
    assets=(-A "$base/src/main/assets")
fi
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
    -J "$target/generated-sources/r" \
    --extra-packages "$extra" \
    -F "$target/resources.ap_"
