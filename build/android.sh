#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R with aapt2 (see README).
# $1 = the build folder; the AARs are in $1/aars (maven-dependency-plugin, phase initialize).
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=$1
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/classes" "$out/aar" "$out/flat" "$out/gen"

# 1. Each AAR: unpack once, its classes (and libs) into the classes folder, its res compiled.
pkgs=()
links=()
for aar in "$out"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/aar/$name"
  if [ ! -f "$dir.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qq -o "$jar" -d "$out/classes"
    done
    # ui-android's res are its colour pickers' styles on Material, which nothing here uses;
    # the support library's repeat androidx's: only their classes are wanted
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [[ $name != ui-android* && $name != support-* && $name != viewpager-28* && $name != recyclerview-v7* && $name != design-28* ]]; then
      aapt2 compile --dir "$dir/res" -o "$out/flat/$name.zip"
    fi
    touch "$dir.done"
  fi
  [ -f "$out/flat/$name.zip" ] && links+=(-R "$out/flat/$name.zip")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done

# 2. Our resources, with the ids of src/main/ids/.../R.java kept (aapt2 --stable-ids).
rm -f "$out/flat/main.zip"
aapt2 compile --dir "$root/src/main/res" -o "$out/flat/main.zip"
awk '/static final class/ { t=$5 }
     t != "styleable" && /public static int/ { gsub(/;/, "", $6); v=$6;
       if (v !~ /^0x/) v=sprintf("0x%08x", v); print "com.oblarix.sdk:" t "/" $4 " = " v }' \
  "$root/src/main/ids/com/oblarix/sdk/R.java" > "$out/stable-ids.txt"
manifest=${MANIFEST:-$root/src/main/AndroidManifest.xml}
rm -rf "$out/gen"; mkdir -p "$out/gen"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt2 link -I "$fw" --manifest "$manifest" -o "$out/sdk.apk" --java "$out/gen" \
  --auto-add-overlay --no-version-vectors --stable-ids "$out/stable-ids.txt" --emit-ids "$out/ids.txt" \
  "${links[@]}" -R "$out/flat/main.zip" --extra-packages "$extra"
# The example game's apk, as a game's build merges the SDK: the same resources and ids under its
# manifest (meta-data, activities). Robolectric runs the tests as this app.
sed 's/^com\.oblarix\.sdk:/com.oblarix.example:/' "$out/ids.txt" > "$out/example-ids.txt"
aapt2 link -I "$fw" --manifest "$root/example/AndroidManifest.xml" -o "$out/example.apk" \
  --auto-add-overlay --no-version-vectors --stable-ids "$out/example-ids.txt" \
  "${links[@]}" -R "$out/flat/main.zip"
javac -nowarn -d "$out/classes" $(find "$out/gen" -name R.java)

# 3. Robolectric finds the linked resources through this file; tests run as the example game.
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/example/AndroidManifest.xml
android_resource_apk=$out/example.apk
android_custom_package=com.oblarix.sdk
EOF
