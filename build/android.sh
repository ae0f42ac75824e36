#!/usr/bin/env bash
# Run by Maven (generate-sources). Unpacks the AARs that maven-dependency-plugin copied into
# target/aar so javac and Robolectric see their classes, then compiles src/main's Android resources
# with theirs through Debian's aapt into target/resources.ap_ and R sources, and points Robolectric
# at the result.
set -euo pipefail
cd "$(dirname "$0")/.."
t="$PWD/target"
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=()
pkgs=()
for aar in "$t"/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  d="$t/aar-x/$scope-$(basename "$aar" .aar)"
  mkdir -p "$d"
  (cd "$d" && jar xf "$aar")
  out="$t/classes"
  [ "$scope" = test ] && out="$t/test-classes"
  [ -f "$d/classes.jar" ] && (cd "$out" && jar xf "$d/classes.jar")
  [ "$scope" = test ] && continue
  if [ -d "$d/res" ]; then
    # Debian's aapt rejects <id name=".."/>
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
[ -d src/main/res ] && res=(-S src/main/res "${res[@]}")
[ -d src/main/assets ] && res+=(-A src/main/assets)
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_" \
  -m -J "$t/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.obratix.android
EOF
