#!/usr/bin/env bash
# Maven runs this in generate-sources (see pom.xml). It unpacks the AARs that
# maven-dependency-plugin copied to target/aars, puts their classes on the class path (the
# output folders, since Maven puts no AAR on a class path) and links the app's res and manifest
# with each AAR's res against Debian's API 29 framework-res.apk. It writes R.java for the app and
# for every library package, a resource APK, and the file Robolectric finds the app through.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="${1:-$base/target}"
framework=/usr/share/android-framework-res/framework-res.apk
[ -f "$framework" ] || { echo "resources.sh: $framework missing (apt-get install aapt android-framework-res)"; exit 1; }

unpack() { # $1 aar folder, $2 class output folder, $3 unpack folder
    for aar in "$target/aars/$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$target/$3/$(basename "$aar" .aar)"
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -q -o "$aar" -d "$dir"
        fi
        mkdir -p "$2"
        if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$2"; fi
        for jar in "$dir"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
        done
    done
}
unpack main "$target/classes" aar
unpack test "$target/test-classes" aar-test
# The old support library's classes: material-dialogs and materialprogressbar call them. Its
# resources are not linked (they clash with AndroidX's); its R classes are written from the
# AndroidX resources of the same names, which they were renamed to. The few that AndroidX
# dropped (the dark and light text select handles, a colour) are linked from its own res.
unpack support "$target/classes" aar-support
support_res="$target/support-res"
rm -rf "$support_res" && mkdir -p "$support_res/values"
(cd "$target"/aar-support/com.android.support.appcompat-v7-*/res && cp --parents drawable-*/abc_text_select_handle_*_mtrl_*.png "$support_res" &&
    { echo '<resources>'; grep abc_input_method_navigation_guard values/values.xml; echo '</resources>'; } > "$support_res/values/values.xml")

res_args=()
packages=()
for dir in "$target"/aar/*/; do
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -n "$pkg" ]; then packages+=("$pkg"); fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # The API 29 framework can't link core-splashscreen's values-v31.
        rm -rf "$dir/res/values-v31"
        # aapt 1 knows ids only in the long form <item type="id" .../>.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's|<id name="([^"]+)" */>|<item type="id" name="\1"/>|g' {} +
        res_args+=(-S "$dir/res")
    fi
done

res_args+=(-S "$support_res")
out="$target/generated-sources/r"
rm -rf "$out"
mkdir -p "$out" "$target/test-classes/com/android/tools"
for dir in "$target"/aar-support/*/; do
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -n "$pkg" ]; then packages+=("$pkg"); fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
    -I "$framework" -J "$out" --extra-packages "$extra" \
    -F "$target/resources.ap_" 2>&1 | { grep -v 'nothing matches overlay file' || true; }

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.zenririx.android.minutapominute
EOF
