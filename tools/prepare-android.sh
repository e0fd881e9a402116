#!/usr/bin/env bash
# Unpacks the aars that Maven copied to target/aars (classes into target/classes, resources into
# target/aar-res) and makes R and the resource apk (target/resources.ap_) with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/aar-res" "$T/generated-sources/r"

packages=()
res_dirs=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar-res/$name"
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qq -o "$jar" -x 'META-INF/*' -d "$T/classes" 2>/dev/null || true
        done
        touch "$dir/.done"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        [ -n "$pkg" ] && packages+=("$pkg")
        res_dirs+=(-S "$dir/res")
    fi
done

# Every package that the code reads an R from, except the app's own and the two R classes in the sources
code_packages=$(grep -rhoE '^import [a-z][A-Za-z0-9_.]*\.R;' src/main/java | sed 's/^import \(.*\)\.R;/\1/' | sort -u)
code_packages="$code_packages com.elnoren.files com.elnoren.lib_calculator"
for pkg in $code_packages; do
    case "$pkg" in
        com.elnoren.mobile|com.elnoren.beacon|com.elnoren.study.account) ;;
        *) packages+=("$pkg") ;;
    esac
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_dirs[@]}" -A src/main/assets -I "$FRAMEWORK" \
    -F "$T/resources.ap_" --extra-packages "$extra"
