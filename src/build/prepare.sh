#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the aar dependencies, makes R and target/resources.ap_
# with aapt, and builds the native library stand-in (stubs/native-lib.c).
set -euo pipefail
framework_res=$1
target=target
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/native"

res_args=() packages=()
for aar in "$target"/aars/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -q -o "$aar" -d "$dir"
    # framework-res.apk is API 29, so resources qualified for API 30 and later can't be linked.
    find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} + 2>/dev/null || true
    # aapt 1 rejects the short <id name="x"/> form.
    for values in "$dir"/res/values*/*.xml; do
        [ -f "$values" ] && sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' "$values"
    done
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    if [ -s "$dir/R.txt" ] && [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework_res" \
    -S src/main/res "${res_args[@]}" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -I "$java_home/include" -I "$java_home/include/linux" \
    -o "$target/native/libnative-lib.so" stubs/native-lib.c
