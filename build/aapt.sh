#!/usr/bin/env bash
# Compiles src/main/res, the manifest and the assets with Debian's aapt into the resource apk that
# Robolectric reads, together with the res/ of every library AAR that Maven copied into OUT/aar.
# The AARs' classes.jar go into OUT/classes (main) and OUT/aar-test-classes (tests); the R classes of
# the library packages go into OUT/generated-sources/r. The app's own R classes are the checked-in
# ones, whose ids res/values/public.xml pins.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=${1:-$root/target}
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }

mkdir -p "$out/classes" "$out/aar-test-classes" "$out/aar-res" "$out/test-classes/com/android/tools"
res_args=(-S "$root/src/main/res")
packages=()
for aar in "$out"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$out/aar/$name
  rm -rf "$dir" && unzip -qo "$aar" classes.jar 'res/*' AndroidManifest.xml R.txt -d "$dir" 2>/dev/null || true
  [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d "$out/classes"
  if [ -d "$dir/res" ]; then
    # aapt 10 lacks three aapt2-only forms that the libraries use: rewrite them in a copy.
    rm -rf "$out/aar-res/$name" && cp -r "$dir/res" "$out/aar-res/$name"
    find "$out/aar-res/$name" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name=("[^"]*")\s*/>#<item type="id" name=\1/>#g' \
      -e 's#<id name=("[^"]*")>\s*</id>#<item type="id" name=\1/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find "$out/aar-res/$name" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$out/aar-res/$name")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
for aar in "$out"/aar-test/*.aar; do
  unzip -p "$aar" classes.jar > "$out/aar-test/classes.jar"
  unzip -qqo "$out/aar-test/classes.jar" -d "$out/aar-test-classes"
done

rm -rf "$out/r-gen" && mkdir -p "$out/r-gen"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" \
 -I "$framework" -F "$out/office.ap_" -J "$out/r-gen" \
  ${extra:+--extra-packages "$extra"}
# aapt refuses asset names outside ASCII (the bundled samples have Chinese names): the JDK's jar
# adds them, with the UTF-8 name flag that Robolectric needs to find them.
(cd "$root/src/main" && jar -u -M -f "$out/office.ap_" assets)
# The app's packages keep their checked-in R classes.
rm -rf "$out/r-gen/com/lanrania" "$out/generated-sources/r" && mkdir -p "$out/generated-sources"
mv "$out/r-gen" "$out/generated-sources/r"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$out/office.ap_
EOF
