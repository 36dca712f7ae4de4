#!/usr/bin/env bash
# Turns the AARs that maven-dependency-plugin copied into target/aar/{main,test}
# into things plain Maven can use, then runs Debian's aapt:
#   - classes.jar (+ libs/*.jar) of main AARs  -> target/classes       (compile + test class path)
#   - classes.jar of test-only AARs            -> target/test-classes  (test class path)
#   - res/ of main AARs + src/main/res         -> aapt -> R.java (app + every library package with an R.txt)
#                                                       -> target/resources.ap_ (Robolectric binary resources)
# Usage: android-resources.sh <basedir> <build-dir> <framework-res.apk>
set -euo pipefail
base=$1 out=$2 fw=$3
manifest=$base/src/main/AndroidManifest.xml
work=$out/aar/unpacked
gen=$out/generated-sources/r

for tool in aapt unzip; do
  command -v "$tool" >/dev/null || { echo "$tool not found: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$fw" ] || { echo "$fw not found: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$work" "$gen"
mkdir -p "$work" "$gen" "$out/classes" "$out/test-classes"

res_args=()
packages=()
shopt -s nullglob
for aar in "$out"/aar/main/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$work/$name
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out/classes"
  for jar in "$dir"/libs/*.jar; do unzip -qo "$jar" -d "$out/classes"; done
  if [ -d "$dir/res" ]; then
    # aapt (v1) predates two things newer AARs contain:
    #  <id name="x"/>          (aapt2 shorthand)      -> <item type="id" name="x"/>
    #  <attr name="android:lStar"/> (API 31 attribute, androidx.core >= 1.7) -> a private
    #    attr called android_lStar, so R.styleable.ColorStateListItem_android_lStar still exists.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +
    res_args+=(-S "$dir/res")
  fi
  # A library needs its own R class when it has resources of its own or inherited (non-empty R.txt).
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
  fi
done

# Test-only AARs (androidx.test:monitor, espresso-idling-resource from Robolectric): classes only.
for aar in "$out"/aar/test/*.aar; do
  dir=$work/test-$(basename "$aar" .aar)
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out/test-classes"
  for jar in "$dir"/libs/*.jar; do unzip -qo "$jar" -d "$out/test-classes"; done
done

extra_args=()
[ ${#packages[@]} -gt 0 ] && extra_args=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
set -x
aapt package -f -m --auto-add-overlay \
  -M "$manifest" \
  -S "$base/src/main/res" "${res_args[@]}" \
  "${assets[@]}" \
  -I "$fw" \
  -J "$gen" \
  "${extra_args[@]}" \
  -F "$out/resources.ap_"
set +x

# Robolectric's build-system API (what the Android Gradle plugin normally writes):
# binary resources come from the resource APK that aapt just built.
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$out/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n1)
PROPS
