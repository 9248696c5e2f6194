#!/bin/bash
# Compiles res/ of the app and of each unpacked AAR with aapt2, links them into $T/resources.ap_ and writes R.java.
set -e
cd "$(dirname "$0")"
T=$(realpath -m ${1:-target}); rm -rf $T/flat $T/generated-sources/r; mkdir -p $T/flat $T/generated-sources/r
pk=""; libs=""
for f in $T/aar/*.aar; do mkdir -p ${f%.aar}; unzip -q -o $f -d ${f%.aar} classes.jar "res/*" AndroidManifest.xml || true; done
mkdir -p $T/classes
for d in $T/aar/*/; do
  n=$(basename $d)
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -q -o $d/classes.jar -x 'META-INF/*')
  [ -d $d/res ] || continue
  aapt2 compile --dir $d/res -o $T/flat/$n.zip
  libs="$libs -R $T/flat/$n.zip"
  pk="$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
aapt2 compile --dir src/main/res -o $T/flat/app.zip
aapt2 link -o $T/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
  $libs $T/flat/app.zip --auto-add-overlay --java $T/generated-sources/r --extra-packages ${pk#:}
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.quavivel
P
