#!/bin/bash
# Run by the build: unpacks each AAR in target/aar (its classes into target/classes, its res/ beside it),
# then aapt makes R.java for the app and each AAR's package, and the resource apk that Robolectric reads.
set -e
cd target
mkdir -p classes gen
S=
for a in aar/*.aar; do
  d=${a%.aar}; rm -rf $d; mkdir -p $d
  (cd $d && jar xf ../$(basename $a) && cd ../../classes && jar xf ../$d/classes.jar)
  [ -d $d/res ] && S="$S -S $d/res"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J gen -F res.apk \
  --extra-packages $(grep -ho 'package="[^"]*"' aar/*/AndroidManifest.xml | cut -d'"' -f2 | paste -sd:)
