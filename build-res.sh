#!/usr/bin/env bash
# Build step (called by pom.xml in target/): unpacks the support library AARs, puts their classes
# on the class paths, and makes the R classes and the resource APK that Robolectric loads.
# Arguments: the project's base directory and the framework-res.apk to link against.
set -e
base=$1
rm -rf aar r test-config; mkdir -p aar r classes test-classes test-config/com/android/tools
res=(); pkgs=()
for f in aars/*.aar; do
  n=$(basename "$f" .aar); unzip -qo "$f" -d "aar/$n"
  case $n in androidx.*) out=test-classes ;; *) out=classes ;; esac
  if [ -f "aar/$n/classes.jar" ]; then unzip -qo "aar/$n/classes.jar" -d $out; fi
  if [ -d "aar/$n/res" ]; then res+=(-S "aar/$n/res"); fi
  if [ $out = classes ]; then pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "aar/$n/AndroidManifest.xml" | head -1)); fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" -I "$2" -J r -F resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.dalvirix.jiofi_manager\n' \
  "$PWD/resources.ap_" "$base/src/main/AndroidManifest.xml" > test-config/com/android/tools/test_config.properties
