#!/usr/bin/env bash
# Build step run by the pom (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aar, links the app's and the libraries' resources with Debian's aapt (v1), writes the R classes
# and Robolectric's test_config.properties.
set -euo pipefail
base=$1
framework=$2
t=$base/target
x=$t/aar-x
mkdir -p "$x" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools" "$t/aapt-ids/values"

res=()
packages=(com.belsatro.sdk)
for aar in $(find "$t/aar" -name '*.aar' | sort); do
  d=$x/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes" -x 'META-INF/*'
    done
    if [ -d "$d/res" ]; then
      # aapt v1 does not read <id name=…> nor a format on a redeclared android: attribute
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's/<id name=/<item type="id" name=/g' \
        -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' {} +
    fi
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done

# Layouts that name an @id/x before its @+id/x: declare every id up front
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' "$x"/*/res 2>/dev/null | sort -u | sed -E 's#@\+id/(.*)#  <item type="id" name="\1"/>#'
  echo '</resources>'
} > "$t/aapt-ids/values/ids.xml"

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$t/r-tmp" && mkdir -p "$t/r-tmp"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${assets[@]}" \
  -S "$base/src/main/res" -S "$t/aapt-ids" "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$t/r-tmp" -F "$t/resources.ap_"

# copy only what changed, so javac does not recompile every R class on each build
(cd "$t/r-tmp" && find . -name '*.java') | while read -r f; do
  mkdir -p "$(dirname "$t/generated-sources/r/$f")"
  cmp -s "$t/r-tmp/$f" "$t/generated-sources/r/$f" || cp "$t/r-tmp/$f" "$t/generated-sources/r/$f"
done

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.belsatro.studio
EOF
