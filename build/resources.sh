#!/usr/bin/env bash
# Puts every AAR's classes on the class path and links the app's and the AARs' resources with aapt:
# R.java for the app and each AAR package, and the resource apk that Robolectric loads.
set -euo pipefail
aars=$1 classes=$2 gen=$3 target=$4
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$classes" "$gen"
res_args=() packages=()
for dir in "$aars"/*/; do
  aar=$(ls "$dir"*.aar 2>/dev/null | head -n 1) || true
  [ -n "$aar" ] || continue
  if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
    unzip -q -o "$aar" -d "$dir/x"
    for jar in "$dir"/x/classes.jar "$dir"/x/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/MANIFEST.MF'
    done
    touch "$dir/.unpacked"
  fi
  [ -d "$dir/x/res" ] && res_args+=(-S "$dir/x/res")
  pkg=$(grep -o 'package="[^"]*"' "$dir/x/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
mkdir -p "$base/src/main/assets"
aapt package -f -m -J "$gen" -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -F "$target/app.ap_"
mkdir -p "$classes/com/android/tools"
cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/app.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=br.com.ralrenor.interactions
PROPS
