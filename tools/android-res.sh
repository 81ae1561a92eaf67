#!/usr/bin/env bash
# Build step (Maven's generate-sources): unpacks the AARs that the dependency plugin copied to
# target/aars, puts their classes on the class path (target/classes), makes R with aapt from the
# app's and the AARs' resources, packs resources and assets into target/app.ap_ and tells
# Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
rm -rf "$T/aar" "$T/gen"
mkdir -p "$T/aar" "$T/gen" "$T/classes" "$T/test-classes/com/android/tools"
res=() pkgs=()
for aar in "$T"/aars/*.aar; do
    d=$T/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
    done
    if [ -d "$d/res" ]; then
        # aapt1 reads neither <id name=""/>, nor a format on a framework attr in a styleable,
        # nor android:lStar (API 31); lStar becomes a local attr, renamed back in R below.
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
            -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" \(name="android:\)#<attr \1#g' \
            -e 's#<attr name="android:lStar"\s*/>#<attr name="androidLStar" format="float"/>#g' {} +
        res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$T/gen" \
    --extra-packages "$extra" -F "$T/app.ap_"
find "$T/gen" -name R.java -exec sed -i 's/_androidLStar\b/_android_lStar/g' {} +
javac -nowarn -encoding UTF-8 -d "$T/classes" $(find "$T/gen" -name '*.java')
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=com.velleZo.ScrewPinPuzzle
EOF
