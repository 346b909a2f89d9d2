#!/usr/bin/env bash
# Prepares an Android app module for a plain-Maven build (run by exec-maven-plugin at generate-sources):
#  1. unpacks every AAR that Maven resolved (copied by dependency:copy-dependencies into AAR_FILES)
#  2. extracts each AAR's classes.jar and libs/*.jar into CLASSES_OUT (= target/classes, which is on
#     javac's and surefire's class path)
#  3. runs aapt: R.java for R_PACKAGE and for every library package that has resources, and a
#     resources apk for Robolectric
#  4. writes com/android/tools/test_config.properties for Robolectric into TEST_CLASSES_OUT
# usage: android-prep.sh AAR_FILES WORK_DIR CLASSES_OUT GEN_DIR APK_OUT TEST_CLASSES_OUT \
#                        MANIFEST RES_DIR ASSETS_DIR R_PACKAGE FRAMEWORK_RES_APK [MORE_R_PACKAGES]
# MORE_R_PACKAGES: colon-separated packages that also get an R class (e.g. a source-merged module's)
set -euo pipefail
aarfiles=$1 work=$2 classes=$3 gen=$4 apk=$5 testclasses=$6 manifest=$7 appres=$8 assets=$9 rpkg=${10} fw=${11} morepkgs=${12:-}
for tool in aapt unzip; do
  command -v $tool >/dev/null || { echo "$tool not found: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$fw" ] || { echo "$fw not found: apt-get install -y android-framework-res" >&2; exit 1; }

# 1 + 2
rm -rf "$work"; mkdir -p "$work/lib" "$classes"
for f in "$aarfiles"/*.aar; do
  d="$work/lib/$(basename "$f" .aar)"
  unzip -qqo "$f" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qqo "$j" -d "$classes"; fi
  done
done

# the app's resources are rewritten too, in a copy
[ -d "$appres" ] && cp -r "$appres" "$work/app-res" || mkdir -p "$work/app-res"

# aapt 1 cannot read three things that aapt2-era resources contain; rewrite them:
#  "@id/x" used before "@+id/x" defines it (aapt2 allows it)   -> "@+id/x"   (outside values*)
#  <id name="x"/>                                              -> <item type="id" name="x"/>
#  <attr format="..." name="android:x"/> in a declare-styleable -> <attr name="android:x"/>
find "$work" -path '*res/*' ! -path '*res/values*' -name '*.xml' -exec sed -i -e 's#="@id/#="@+id/#g' {} +
find "$work" -path '*res/values*' -name '*.xml' -exec sed -i \
  -e 's#<id \(name="[^"]*"\) */>#<item type="id" \1/>#g' \
  -e 's#<attr format="[^"]*" \(name="android:[^"]*"\)#<attr \1#g' \
  -e 's#<attr \(name="android:[^"]*"\) format="[^"]*"#<attr \1#g' {} +

# 3: the first -S wins, so the app's resources override the libraries'
resargs=(-S "$work/app-res"); pkgs=()
for d in "$work"/lib/*/; do
  [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ] || continue
  resargs+=(-S "${d}res")
  p=$(tr '\n' ' ' < "${d}AndroidManifest.xml" | grep -o 'package="[^"]*"' | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && [ "$p" != "$rpkg" ] && pkgs+=("$p")
done
[ -n "$morepkgs" ] && IFS=: read -ra more <<< "$morepkgs" && pkgs+=("${more[@]}")
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
assetargs=(); [ -d "$assets" ] && assetargs=(-A "$assets")
rm -rf "$gen"; mkdir -p "$gen" "$(dirname "$apk")"
aapt package -f --auto-add-overlay -M "$manifest" -I "$fw" "${resargs[@]}" "${assetargs[@]}" \
  --custom-package "$rpkg" --extra-packages "$extra" -m -J "$gen" -F "$apk"
echo "android-prep: $(ls "$aarfiles"/*.aar | wc -l) AARs; R for $rpkg and $(echo "$extra" | tr ':' '\n' | wc -l) library packages; $apk"

# 4
mkdir -p "$testclasses/com/android/tools"
cat > "$testclasses/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_merged_assets=$assets
android_resource_apk=$apk
android_custom_package=$rpkg
PROPS
