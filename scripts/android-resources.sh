#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that maven-dependency-plugin copied,
# links the app's and the libraries' res/ with Debian's aapt into R classes and
# target/resources.ap_, and writes the file through which Robolectric finds them.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
alvo="$base/target"
rm -rf "$alvo/aar/unpacked" "$alvo/generated-sources/aapt"
mkdir -p "$alvo/aar/unpacked" "$alvo/classes" "$alvo/test-classes/com/android/tools" "$alvo/generated-sources/aapt"

recursos=()
pacotes=()
for aar in "$alvo"/aar/principal/*.aar; do
  dir="$alvo/aar/unpacked/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$alvo/classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    recursos+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    pacotes+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

# AARs that only the tests bring (androidx.test), onto the test class path
for aar in "$alvo"/aar/teste/*.aar; do
  [ -f "$alvo/aar/principal/$(basename "$aar")" ] && continue
  dir="$alvo/aar/unpacked/teste-$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$alvo/test-classes"
done
rm -rf "$alvo/classes/META-INF" "$alvo/test-classes/META-INF"

extras=$(IFS=:; echo "${pacotes[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${recursos[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$alvo/generated-sources/aapt" --extra-packages "$extras" \
  -F "$alvo/resources.ap_"

cat > "$alvo/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$alvo/resources.ap_
android_custom_package=meltetor.iptv.in.meltetor
PROPS
