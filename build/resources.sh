#!/bin/bash
# Unpacks each AAR (classes into target/classes, res into target/aar/<name>/res), then builds the
# app's and the AARs' resources with Debian's aapt into target/resources.ap_ and the R classes.
set -e
cd "$(dirname "$0")/.."
mkdir -p target/classes
for a in target/aar/*.aar; do
  n=${a%.aar}; rm -rf "$n"; mkdir -p "$n"
  (cd "$n" && jar xf "../$(basename "$a")")
  [ -f "$n/classes.jar" ] && (cd target/classes && jar xf "../../$n/classes.jar")
  for l in "$n"/libs/*.jar; do [ -f "$l" ] && (cd target/classes && jar xf "../../$l"); done
done
# Kotlin finds top-level functions of the libraries through META-INF/*.kotlin_module: keep those
find target/classes/META-INF -type f ! -name '*.kotlin_module' -delete
mkdir -p target/generated-sources/r
res=(-S src/main/res); pk=(com.ixlevia.lib com.nornera.android.ads com.nornera.android.location)
# aapt (v1) knows <item type="id"/>, not the newer <id/> shorthand
# nor a format on a platform attr named in a styleable
grep -rl 'format="[a-z|]*" name="android:' target/aar/*/res 2>/dev/null | xargs -r sed -i 's/<attr format="[a-z|]*" name="android:/<attr name="android:/g'
grep -rl '<id name=' target/aar/*/res 2>/dev/null | xargs -r sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g'
for d in target/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -f "$d/AndroidManifest.xml" ]; then p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ -n "$p" ] && pk+=("$p"); fi
done
extra=$(IFS=:; echo "${pk[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --extra-packages "$extra" -F target/resources.ap_
mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.ixlevia.valrivex
EOP
