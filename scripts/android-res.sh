#!/bin/bash
# Builds the Android side that Gradle would: unpacks each AAR's classes, makes Debian's aapt
# (API 29) accept the AARs' resources, generates R for the app and every AAR package, and writes
# the resource apk and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

res_args=(); pkgs=()
for file in $T/aar/*.aar; do
  aar=${file%.aar}
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d $T/classes
  [ -d "$aar/res" ] || continue
  # Remove qualifiers from API 30 on: aapt v1 and the API-29 framework don't know their names.
  find "$aar/res" -maxdepth 1 -type d -regextype egrep -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
  find "$aar/res" -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
    s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
    s/<attr format="[^"]*" name="(android:[^"]+)"/<attr name="$1"/g;
    s/<attr name="android:lStar"\s*\/>//g;
    s/\s*android:lStar="[^"]*"//g;
    s/<dimen name="([^"]+)">([^<]*%)<\/dimen>/<item type="dimen" format="fraction" name="$1">$2<\/item>/g;'
  find "$aar/res" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e 's/"\@id\//"\@+id\//g'
  # Material's macros: put each value in place of its uses, then drop the macros.
  macros=$(cat "$aar"/res/values/*.xml 2>/dev/null | perl -ne 'print "$1\t$2\n" while /<macro name="([^"]+)">([^<]*)<\/macro>/g' || true)
  if [ -n "$macros" ]; then
    printf '%s\n' "$macros" > $T/macros.tsv
    find "$aar/res" -name '*.xml' -print0 | xargs -0 perl -0pi -e '
      BEGIN { local $/ = "\n"; open F, "<", "'$T'/macros.tsv"; while (<F>) { chomp; my ($k, $v) = split /\t/; $m{$k} = $v } }
      s/\@macro\/([\w.]+)/$m{$1}/g; s/\s*<macro name="[^"]+">[^<]*<\/macro>//g;'
  fi
  res_args+=(-S "$aar/res")
  pkgs+=("$(perl -ne 'print $1 if /package="([^"]+)"/' "$aar/AndroidManifest.xml")")
done

assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]}" --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I $FW -F $T/resources.ap_

# androidx.core reads ColorStateListItem_android_lStar, which API 29's aapt doesn't generate.
grep -rl 'ColorStateListItem_lStar' $T/generated-sources/r | xargs -r perl -pi -e \
  's/^(\s*public static (?:final )?int ColorStateListItem_lStar\s*=\s*(\d+);)/$1\n    public static final int ColorStateListItem_android_lStar=$2;/'

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.qualaro.robin
PROPS

# The stand-in for the app's native-lib (stubs/native-lib), with the JNI headers of the running JDK.
JDK=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
mkdir -p $T/native
gcc -shared -fPIC -O2 -Wall -I"$JDK/include" -I"$JDK/include/linux" -o $T/native/libnative-lib.so stubs/native-lib/native-lib.c
