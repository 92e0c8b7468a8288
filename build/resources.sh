#!/usr/bin/env bash
# Run by the build (pom.xml, generate-sources): puts the classes of each AAR that Maven unpacked
# onto the class path, has Debian's aapt make R.java for the app and for every library package,
# and the resource package and test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
mkdir -p "$t/classes" "$t/src" "$t/test-classes/com/android/tools" "$t/assets"
res=(-S src/main/res)
packages=com.youdao.logstats:com.youdao.paper_scan
for file in "$t"/aar/*.aar; do
  aar=${file%.aar}
  if [ ! "$aar" -nt "$file" ]; then
    unzip -qo "$file" -d "$aar"
    # aapt v1 knows ids only in the long form
    find "$aar" -path '*/res/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
  fi
  if [ -f "$aar/classes.jar" ]; then unzip -qqo "$aar/classes.jar" -d "$t/classes"; fi
  if [ -d "$aar/res" ]; then res+=(-S "$aar/res"); fi
  packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
  -J "$t/src" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$t/assets
android_custom_package=com.youdao.homework_student
PROPS
