#!/usr/bin/env bash
# Run by Maven in generate-sources, after the AARs are copied to target/aar-files: unpacks each
# one under target/aars, puts its classes on the class path (target/classes), then links src/main/res with every
# AAR's res/ against Debian's framework-res.apk using Debian's aapt. It writes R.java for the app,
# for com.hv.galsarel.base and .translations and for every library package, the resource apk, and
# the test config from which Robolectric reads the manifest and the resources.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
t=$top/target
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$fw" ] || { echo "resources.sh: needs Debian's aapt and android-framework-res (apt-get install aapt android-framework-res)" >&2; exit 1; }
mkdir -p "$t/classes" "$t/aars" "$t/generated-sources/r" "$t/test-classes/com/android/tools"

for f in "$t"/aar-files/*.aar; do
  d=$t/aars/$(basename "$f" .aar)
  [ -d "$d" ] || { unzip -qo "$f" -d "$d" && python3 build/aar-res.py "$d"; }
done

aars=$(ls -d "$t"/aars/*/)
# aapt reads a copy of src/main/res whose public.xml has the attribute ids at type 0x01 (see
# build/type-ids.py); the linked output is swapped back to the ids that public.xml states.
res=(-S "$t/res")
pkgs=(com.hv.galsarel.base com.hv.galsarel.translations com.belritra.widget.actionslayout com.galsarel.widget.themedroundbutton)
for d in $aars; do
  stamp=$t/classes/.aars/$(basename "$d")
  if [ ! -f "$stamp" ]; then
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$t/classes" -x 'META-INF/MANIFEST.MF' 2>/dev/null
    done
    mkdir -p "$t/classes/.aars" && touch "$stamp"
  fi
  # The support library (28.0.0) defines the same attributes as AndroidX in other formats: its
  # classes read the resources through its R, which is linked from AndroidX's.
  case $d in *-28.0.0/) ;; *) [ -d "${d}res" ] && res+=(-S "${d}res") ;; esac
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

linked=$t/resources.stamp
if [ ! -f "$linked" ] || [ -n "$(find src/main/res src/main/assets src/main/AndroidManifest.xml -newer "$linked" 2>/dev/null | head -n 1)" ]; then
  rm -rf "$t/generated-sources/r"
  mkdir -p "$t/generated-sources/r"
  assets=()
  [ -d src/main/assets ] && assets=(-A src/main/assets)
  rm -rf "$t/res" && cp -r src/main/res "$t/res"
  [ -f src/main/res/values/public.xml ] && python3 build/type-ids.py public src/main/res/values/public.xml "$t/res/values/public.xml"
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" -I "$fw" \
    --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
  python3 build/type-ids.py apk "$t/resources.ap_"
  python3 build/type-ids.py java "$t/generated-sources/r"
  touch "$linked"
fi

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.hv.galsarel
PROPS
