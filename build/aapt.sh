#!/usr/bin/env bash
# Run by Maven in generate-sources, after the AARs are copied into target/aar.
# Links the app's res with every AAR's res (R.java for the app and each library package, and the
# resource package target/app.ap_), puts every AAR's classes on the class path (target/classes),
# and tells Robolectric where the resources and the manifest are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
r=$t/generated-sources/r
rm -rf "$r" && mkdir -p "$r" "$t/classes/com/android/tools"
res=() packages=()
for aar in $(find "$t/aar" -name '*.aar' | sort); do
    dir=${aar%.aar}
    manifest=$dir/AndroidManifest.xml
    [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)")
    [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d "$t/classes"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$r" -F "$t/app.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
# The app keeps its own Manifest.java in src/main/java.
rm -f "$r/com/quatadex/okhthayati/Manifest.java"
cat > "$t/classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$t/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.quatadex.okhthayati
PROPERTIES
