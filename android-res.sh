#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars/<scope>/, puts their classes on the
# Maven classpath (target/classes, or target/test-classes for test-scoped AARs), compiles the app's and
# the AARs' res/ with aapt v1 into R.java files + a resources apk, and writes Robolectric's
# com/android/tools/test_config.properties; first copies src/main/java less the paths held out of the build (the
# list in pom.xml) into <build-dir>/src, which Maven compiles.   Usage: android-res.sh <basedir> <build-dir> <list>
set -euo pipefail
BASE=$1 T=$2
rm -rf "$T/src"; cp -r "$BASE/src/main/java" "$T/src"
for p in ${3:-}; do rm -rf "${T:?}/src/$p"; done
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
X=$T/aars/unpacked GEN=$T/generated-sources/aapt
rm -rf "$X" "$GEN"; mkdir -p "$X" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
RES=() PKGS=()
for aar in "$T"/aars/*/*.aar; do
  scope=$(basename "$(dirname "$aar")") d=$X/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  # framework-res.apk is API 29: drop resource dirs qualified for API 30+ (they need newer android: names)
  [ -d "$d/res" ] && find "$d/res" -maxdepth 1 -type d -regextype egrep -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
  # aapt v1 lacks AAPT2-isms found in AAR values: <id name=..>, <dimen>N%</dimen>, re-typed framework attrs
  [ -d "$d/res" ] && find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name=#<item type="id" name=#g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
    -e 's#(<attr) format="[^"]*" (name="android:)#\1 \2#g; s#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
  # ... and forward references to @+id defined further down a layout: predeclare every id
  if [ -d "$d/res" ]; then mkdir -p "$d/res/values"
    { echo '<resources>'; grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$d/res" | sort -u |
      sed -E 's#@\+id/(.*)#<item type="id" name="\1"/>#' || true; echo '</resources>'; } > "$d/res/values/aapt1-ids.xml"
  fi
  out=$T/classes; [ "$scope" = test ] && out=$T/test-classes
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$out"; done
  # Kotlin 1.7 (needed for synthetics) can't parse Kotlin 2 .kotlin_module files such as androidx.test:monitor's
  [ "$scope" = test ] && rm -f "$out"/META-INF/*monitor*.kotlin_module && continue
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  PKGS+=("$(pkg_of "$d/AndroidManifest.xml")")
done
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FW" -S "$BASE/src/main/res" "${RES[@]}" "${ASSETS[@]}" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}"):edu.melvora.swant.baselib" -J "$GEN" -F "$T/resources.ap_"
# Kotlin's incremental caches don't follow R's renumbered constants: a full compile when any R changes
find "$GEN" -name R.java | sort | xargs cat | md5sum > "$T/R.md5.new"
cmp -s "$T/R.md5.new" "$T/R.md5" || rm -rf "$T/kotlin-ic"; mv "$T/R.md5.new" "$T/R.md5"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$(pkg_of "$MANIFEST")
EOP
