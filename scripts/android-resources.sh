#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that the build copied to target/aars (their classes into target/classes,
# caldroid's rewritten from the old support library to androidx as Jetifier would), then links src/main/res with the AARs'
# res through Debian's aapt into R sources and a resource package, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
B=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$B/aar-x" "$B/classes/com/android/tools" "$B/generated-sources/r"
res=(); pkgs=()
for aar in "$B"/aars/*.aar; do
  name=$(basename "$aar" .aar); d=$B/aar-x/$name
  if [ ! -d "$d" ]; then
    unzip -q -o "$aar" -d "$d"
    jar=$d/classes.jar
    if [[ $name == caldroid-* ]]; then
      java -cp "$B/jarjar/*" org.pantsbuild.jarjar.Main process scripts/jetifier.rules "$jar" "$d/jetified.jar"
      jar=$d/jetified.jar
    fi
    if [ -f "$jar" ]; then (cd "$B/classes" && unzip -qq -o "$jar" -x 'META-INF/*' 2>/dev/null || true); fi
    # this aapt reads ids declared as <item type="id">, not the newer <id> tag
    if [ -d "$d/res" ]; then find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"[^>]*/>#<item type="id" name="\1"/>#g' {} +; fi
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
R=${1:-$B/generated-sources/r}
rm -rf "$R"; mkdir -p "$R"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$FW" -J "$R" --extra-packages "$extra" -F "$B/resources.ap_"
cat > "$B/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=br.com.dravotec.mobile3
PROPS
