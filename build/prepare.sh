#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the aars, makes R with Debian's aapt, writes
# Robolectric's test_config.properties, and builds the native-lib stand-in.
set -euo pipefail
t=target; mkdir -p $t/classes $t/generated-sources/r $t/native
res=(-S src/main/res); pk=()
for a in $t/aars/*.aar; do d=$t/aars/$(basename $a .aar); [ -d $d ] || unzip -qo $a -d $d; done
for d in $t/aars/*/; do
  # javac sees target/classes, so the libraries' classes go there
  [ -f $d/classes.jar ] && (cd $t/classes && unzip -qo ../../$d/classes.jar -x 'META-INF/*' 2>/dev/null || true)
  if [ -d $d/res ]; then
    # aapt 10 knows neither API 31's android:lStar nor the short <id name=".."/> tag
    { grep -rlE 'android:lStar|<id ' $d/res || true; } | xargs -r sed -i -E '/android:lStar/d; s/<id name=/<item type="id" name=/'
    # aapt 10 wants @+id for an id that a layout names before it defines it
    { grep -rl '"@id/' $d/res/layout* 2>/dev/null || true; } | xargs -r sed -i 's/"@id\//"@+id\//g'
    # and takes a format on a framework attribute for a second definition of it
    { grep -rl '<attr format="[^"]*" name="android:' $d/res || true; } | xargs -r sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g'
    res+=(-S $d/res)
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [ -n "$p" ] && pk+=($p)
done
mkdir -p $t/assets; for d in $t/aars/*/assets; do cp -r $d/. $t/assets/ || true; done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" -A $t/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages $(IFS=:; echo "${pk[*]}")
# androidx.core reads android:lStar through its R; without the framework attribute it reads the app's lStar
grep -rl 'int ColorStateListItem_lStar' $t/generated-sources/r | xargs -r sed -i -E \
  's/^( *)public static final int ColorStateListItem_lStar = ([0-9]+);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/'
# Robolectric finds the app's manifest and resources through this file on the test classpath
mkdir -p $t/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.mivilix\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
# the native-lib stand-in
jh=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
gcc -shared -fPIC -I"$jh/include" -I"$jh/include/linux" -o $t/native/libnative-lib.so stubs/native-lib/native-lib.c
