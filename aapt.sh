#!/bin/bash
# Unzips the AARs copied to target/aar (+ target/aar-test), puts their jars' classes in target/(test-)classes,
# and compiles src/main/res + every AAR's res/ with Debian's aapt: R.java for the app and for each library
# package (same ids), target/resources.ap_, and Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
FW=/usr/share/android-framework-res/framework-res.apk
for c in aapt unzip; do command -v $c >/dev/null || { echo "aapt.sh: missing $c: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }; done
[ -f "$FW" ] || { echo "aapt.sh: missing $FW: apt-get install -y android-framework-res" >&2; exit 1; }
T=$PWD/target; OUT=$T/generated-sources/r
rm -rf "$OUT"; mkdir -p "$OUT" "$T/classes" "$T/test-classes/com/android/tools"
# R for the manifest package (ar.renvafen, imported by the code) comes by default; P lists the libraries' packages
S=(); P=()
for f in "$T"/aar/*.aar "$T"/aar-test/*.aar; do
  [ -f "$f" ] || continue
  d=${f%.aar}; rm -rf "$d"; unzip -qo "$f" -d "$d"
  case $f in */aar-test/*) dest=$T/test-classes ;; *) dest=$T/classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$dest"; done
  [ "$dest" = "$T/classes" ] || continue
  [ -d "$d/res" ] || continue
  S+=(-S "$d/res")
  # aapt2-only syntax -> aapt v1
  find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e 's#</id>#</item>#g' {} +
  # an R class only for libraries that have symbols (R.txt non-empty)
  [ -s "$d/R.txt" ] && P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# framework-res.apk is API 29. Framework attributes that libraries use from later APIs (androidx.core >= 1.7:
# android:lStar, API 31) come from a tiny "android" package (-x = package id 0x01) included after framework-res.
# name:format:id; ids from `javap -constants -cp android-all-*.jar 'android.R$attr'`.
NEW_ATTRS="lStar:float:0x01010647"
L=$T/android-extra; mkdir -p "$L/res/values"; echo '<manifest package="android"/>' > "$L/AndroidManifest.xml"
{ echo '<resources>'; for a in $NEW_ATTRS; do IFS=: read -r n f i <<< "$a"
    echo "<attr name=\"$n\" format=\"$f\"/><public type=\"attr\" name=\"$n\" id=\"$i\"/>"; done
  echo '</resources>'; } > "$L/res/values/attrs.xml"
aapt package -f -x -M "$L/AndroidManifest.xml" -S "$L/res" -F "$L.apk"
aapt package -f --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$FW" -I "$L.apk" \
  -S src/main/res "${S[@]}" ${P[@]:+--extra-packages "$(IFS=:; echo "${P[*]}")"} -m -J "$OUT" -F "$T/resources.ap_" 2>&1 \
  | { grep -v -e 'entry count inconsistent' -e 'is beyond type entryCount' || true; }
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=ar.renvafen
P
