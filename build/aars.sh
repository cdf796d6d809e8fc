#!/usr/bin/env bash
# Unpacks the Android libraries (AARs) Maven copied to target/aars: their classes go into target/classes,
# which Maven puts on every class path (it can't put an AAR there itself); their resources are linked with the app's by Debian's aapt, which writes R for the app and
# every library package and the resource package Robolectric loads (target/robolectric).
set -euo pipefail
T=$1
cd "$(dirname "$0")/.."
FW=/usr/share/android-framework-res/framework-res.apk
X=$T/aar-x
mkdir -p "$X"
for aar in "$T"/aars/*/*.aar; do
  n=$(basename "$aar" .aar)
  [ -d "$X/$n" ] || { mkdir -p "$X/$n" && unzip -qo "$aar" -d "$X/$n"; }
done
S=$T/aar-classes.stamp
if [ ! -f "$S" ] || [ -n "$(find "$T/aars" -newer "$S" -name '*.aar')" ]; then
  mkdir -p "$T/classes"
  for d in "$X"/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' 'module-info.class' 2>/dev/null
    done
  done
  # backdrop 1.0.0, the only one served, is built for Java 21 but calls nothing past Java 17: its class files
  # are marked for 17 (major version 61) so the JDK 17 test JVM loads them.
  find "$T/classes/com/kyant/backdrop" -name '*.class' -exec python3 -c '
import sys
for p in sys.argv[1:]:
    b = bytearray(open(p, "rb").read())
    if b[7] > 61: b[6:8] = (61).to_bytes(2, "big"); open(p, "wb").write(b)' {} +
  touch "$S"
fi
# Resources: the library copies are made readable for the older aapt (ids as items, no lStar).
R=$T/aar-res; G=$T/generated-sources/r; O=$T/robolectric/com/android/tools
rm -rf "$R" "$G" && mkdir -p "$R" "$G" "$O" "$T/assets"
args=(); pkgs=()
for d in "$X"/*/; do
  n=$(basename "$d")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$R/$n"
    find "$R/$n" -name '*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' -e '/android:lStar/d' {} +
    args+=(-S "$R/$n")
  fi
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$T/assets/"
done
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"
[ -d src/main/composeResources ] && mkdir -p "$T/assets/composeResources" && cp -r src/main/composeResources/. "$T/assets/composeResources/"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -v '^ir\.braranix\.app$' | paste -sd: -)
aapt package -f -m -J "$G" -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" --auto-add-overlay \
  --extra-packages "$extra" -I "$FW" -F "$T/resources.ap_" -A "$T/assets" >/dev/null
cat > "$O/test_config.properties" <<P
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_merged_resources=$(realpath src/main/res)
android_merged_assets=$(realpath "$T/assets")
android_resource_apk=$(realpath "$T/resources.ap_")
android_custom_package=ir.braranix.app
P
