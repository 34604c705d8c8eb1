#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes on the class path
# (target/classes), makes R for ifs.ra, ifs.polls and every library package with Debian's aapt,
# and writes the file through which Robolectric finds the resources.
set -euo pipefail
target=$(cd "$1" && pwd)
base=$(cd "$(dirname "$0")/.." && pwd)
unpacked=$target/aar
mkdir -p "$unpacked" "$target/classes/com/android/tools" "$target/generated-sources/r"
res_args=()
# resources of the stand-ins for libraries that no registry serves
if [ -d "$base/stubs/src/main/res" ]; then res_args+=(-S "$base/stubs/src/main/res"); fi
packages=ifs.polls:com.renreria.signature.sdk
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$unpacked/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # classes built on the old support library are pointed at AndroidX
    if [ -f "$dir/classes.jar" ]; then python3 "$base/build/jetify.py" "$dir/classes.jar"; fi
    if [ -d "$dir/res" ]; then
      # aapt v1 reads none of these aapt2 forms: rewrite them in the unpacked copy
      find "$dir/res" -name '*.xml' -exec sed -i -E \
        -e 's/<id name=/<item type="id" name=/g' \
        -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
        -e 's/<attr format="[^"]*" (name="android:[^"]*")/<attr \1/g' {} +
      find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
  fi
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$target/classes"
    rm -f "$target/classes/META-INF/MANIFEST.MF"
  fi
  if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    packages=$packages:$pkg
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
  -J "$target/generated-sources/r" -F "$target/ifs-ra.ap_" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/ifs-ra.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=ifs.ra
PROPS
