#!/bin/sh
# Unpacks the AAR dependencies (classes into target/classes, res for aapt), then
# runs aapt over src/main/res to make R.java and the resource package Robolectric loads.
set -e
T=target
rm -rf $T/aar-x && mkdir -p $T/aar-x $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
ASSETS=""; [ -d src/main/assets ] && ASSETS="-A src/main/assets"
RES="" PKGS="com.cs.bd.infoflow.sdk.core:com.cs.bd.subscribe.officialstyle"
for aar in $T/aar/*.aar; do
  d=$T/aar-x/$(basename $aar .aar)
  mkdir -p $d && (cd $d && unzip -q -o ../../../$aar)
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -q -o ../../$d/classes.jar)
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
    PKGS="$PKGS:$pkg"
    # androidx.core repeats support-compat's resources under its own package: R only
    [ "$pkg" = androidx.core ] || RES="$RES -S $d/res"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES $ASSETS \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$PKGS" -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.ralvadex.logoguessing.quiz
P
