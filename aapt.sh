# Unpacks the AARs and runs Debian's aapt: the libraries' R classes and target/app.ap_ for Robolectric.
set -e
cd target; mkdir -p x generated-sources/r
C=../node_modules/@capacitor/android/capacitor/src/main
S= P=
for a in aar/*.aar; do
  d=x/$(basename $a .aar)
  unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d classes
  [ -d $d/res ] && S="$S -S $d/res" && P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
sed -i 's/<id name=/<item type="id" name=/' x/*/res/values/values.xml
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res -S $C/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
  --custom-package com.getcapacitor.android --extra-packages ${P#:} -A ../src/main/assets -A $C/assets -F app.ap_
