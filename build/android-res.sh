#!/usr/bin/env bash
# Puts the AAR dependencies' classes on the class path and links the app's resources with theirs (Debian's aapt):
# writes R.java for the app and every AAR package, the resource package and the properties file Robolectric reads.
set -euo pipefail
base=${1:?project dir}
t=$base/target
rm -rf "$t/aar-x" "$t/res-x" && mkdir -p "$t/aar-x" "$t/res-x" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
# AARs still built against the old support library are rewritten to AndroidX first (Jetifier)
jet=()
for aar in "$t"/aar/*.aar; do
  unzip -p "$aar" classes.jar > "$t/probe.jar" 2>/dev/null || continue
  if [ "$(unzip -p "$t/probe.jar" | grep -ac 'android/support/')" != 0 ]; then jet+=("$aar" "$aar.jetified"); fi
done
if [ ${#jet[@]} -gt 0 ]; then
  java -cp "$t/jetifier/*" "$base/build/Jetify.java" "${jet[@]}"
  for ((i = 0; i < ${#jet[@]}; i += 2)); do mv "${jet[i+1]}" "${jet[i]}"; done
fi
res=(-S "$base/src/main/res")
pkgs=()
for aar in "$t"/aar/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar); d=$t/aar-x/$name
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes" -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$t/classes" -x 'META-INF/*'; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$t/res-x/$name"
    # aapt v1 rejects the <id name="x"/> shorthand
    find "$t/res-x/$name" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$t/res-x/$name")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  ${extra:+--extra-packages "$extra"} -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.xw.callshow.supershow
PROPS
