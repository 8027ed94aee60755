#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AAR dependencies, puts their classes
# on the class path (target/classes), runs aapt once to make every R class the code uses, and
# writes Robolectric's test_config.properties for this checkout.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/test-config/com/android/tools"

res_args=()
packages="cn.sydano.bsbase:cn.sydano.bsindex:cn.sydano.bsmine:cn.sydano.bsnotice:cn.sydano.notice:cn.sydano.app:com.garrirel.wsreco:net.garrirel.worksheetrecognizer"
for aar in "$target"/aars/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    if [ ! -f "$target/classes/META-INF/aar-$(basename "$dir")" ]; then
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
        done
        mkdir -p "$target/classes/META-INF" && touch "$target/classes/META-INF/aar-$(basename "$dir")"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages="$packages:$pkg"
    fi
done

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" \
    --extra-packages "$packages"

# The app was written against the SDK's public API, where Context.getUser() is hidden; android-all
# has it, and BaseActivity.getUser() would clash with it. For compiling only, copies of the two
# classes with that method renamed go first on the class path (the pom removes them after compiling).
android_all="$1"
rm -rf "$target/api-patch"
unzip -q -o "$android_all" android/content/Context.class android/content/ContextWrapper.class -d "$target/api-patch"
perl -0777 -pi -e 's/\x01\x00\x07getUser/\x01\x00\x07getUse\$/g' "$target"/api-patch/android/content/*.class
cp -r "$target/api-patch/android" "$target/classes/"

cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.selravio.fz
PROPS
