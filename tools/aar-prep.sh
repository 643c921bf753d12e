#!/bin/bash
# Runs in generate-sources, after maven-dependency-plugin:copy-dependencies copied every AAR
# dependency (direct and transitive, includeTypes=aar) into target/aar-files/main (compile +
# runtime scope) and target/aar-files/test (all scopes).
#  1. every AAR's classes.jar (and libs/*.jar) is unzipped into target/classes, which kotlinc,
#     javac and surefire all have on their class paths;
#  2. Debian's aapt links the app's res with every AAR's res into target/resources.ap_ and
#     writes R.java for the app package and for each AAR's package (--extra-packages).
set -euo pipefail
base="${1:?basedir}"
tgt="${2:-$base/target}"
aardir="$tgt/aar"
classes="$tgt/classes"
gen="$tgt/generated-sources/r"
mkdir -p "$classes" "$gen" "$aardir"
for f in "$tgt"/aar-files/test/*.aar; do
  n=$(basename "$f" .aar)
  if [ ! -d "$aardir/$n" ]; then
    unzip -qo "$f" -d "$aardir/$n"
    # fw_attrs.py strip: aapt2-only syntax (<id/>, <macro>, fractions, format on android: attrs,
    # forward @id, -v30+ folders) -> aapt1, and
    if [ -d "$aardir/$n/res" ]; then
      # framework attributes newer than API 29 (e.g. android:lStar): drop now, re-add to R later
      python3 "$base/tools/fw_attrs.py" strip "$aardir/$n.fw-missing" "$aardir/$n/res"
    fi
  fi
done
res_args=()
pkgs=()
for f in "$tgt"/aar-files/test/*.aar; do
  n=$(basename "$f" .aar); d="$aardir/$n/"
  # test-only AARs (androidx.test:monitor from Robolectric, ...) -> target/test-classes only
  if [ -f "$tgt/aar-files/main/$n.aar" ]; then out="$classes"; else out="$tgt/test-classes"; fi
  mkdir -p "$out"
  for j in "$d"classes.jar "$d"libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
  done
  rm -f "$out/META-INF/MANIFEST.MF"
  [ "$out" = "$classes" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
# jp.welverix.ads: the in-house ads code reads its resources through its own R (ads/view/MuteDialogFragment.kt)
pkgs+=(jp.welverix.ads)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
mkdir -p "$base/src/main/assets"
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" \
  -J "$gen" -F "$tgt/resources.ap_"
for f in "$tgt"/aar-files/main/*.aar; do cat "$aardir/$(basename "$f" .aar).fw-missing" 2>/dev/null || true; done 2>/dev/null | sort -u > "$tgt/fw-missing.txt" || true
python3 "$base/tools/fw_attrs.py" patch "$tgt/fw-missing.txt" "$gen" "${ANDROID_ALL_JAR:?}"
# Robolectric (binary resources) finds the linked APK and manifest through this file.
mkdir -p "$tgt/test-classes/com/android/tools"
cat > "$tgt/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$tgt/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=jp.welverix
PROPS
# BuildConfig of the app and of its in-house ads module, as an Android build would generate them
mkdir -p "$gen/jp/welverix/ads"
cat > "$gen/jp/welverix/BuildConfig.java" <<JAVA
package jp.welverix;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "jp.welverix";
  public static final String BUILD_TYPE = "debug";
}
JAVA
cat > "$gen/jp/welverix/ads/BuildConfig.java" <<JAVA
package jp.welverix.ads;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "jp.welverix.ads";
  public static final String BUILD_TYPE = "debug";
  public static final jp.welverix.ads.modules.StethoHelper STETHO = new jp.welverix.ads.modules.FakeStethoHelper();
}
JAVA
# copy-dependencies never deletes: drop the copies so a changed version can't leave a stale AAR
rm -rf "$tgt/aar-files"
