#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes, res/ kept for aapt),
# then lets Debian's aapt build R and the resource package, and writes Robolectric's test config.
set -euo pipefail
T=target; mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar-res
res=(); pkgs=()
for aar in $T/aars/*.aar; do
  d=$T/aar-res/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  fi
done
# A library's resources win over those of the support library it builds on (e.g. supertooltips' tooltip layout).
for d in $(ls -d $T/aar-res/* | grep -v -E '/(appcompat|support|animated-vector|recyclerview)-') \
         $(ls -d $T/aar-res/* | grep -E '/(appcompat|support|animated-vector|recyclerview)-'); do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_ \
  || { [ -n "${AAPT_SOFT:-}" ] && echo "AAPT FAILED (soft mode, old R kept)"; } || exit 1
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.ralretra.forecastpro
P
