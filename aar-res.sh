#!/bin/sh
# Unpacks the AAR libraries that Maven copied to target/aar (main) and target/aar-test (test only):
# their classes go to target/classes or target/test-classes, and their resources are packed
# with the app's by aapt, which writes R for the app and for each library package.
set -e
T=${1:-target}
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
S=""; P=""
for a in $T/aar/*.aar $T/aar-test/*.aar; do
  [ -f "$a" ] || continue
  n=$(basename "$a" .aar); out=$T/classes
  case "$a" in $T/aar-test/*) [ -f "$T/aar/$n.aar" ] && continue; out=$T/test-classes;; esac
  d=$T/aar-x/$n
  rm -rf "$d"; mkdir -p "$d"
  unzip -qo "$a" classes.jar AndroidManifest.xml 'res/*' -d "$d" 2>/dev/null || true
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
  if [ -d "$d/res" ]; then
    # Debian's aapt reads <item type="id"> but not the newer <id> tag.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    # nor an @id/ that a layout defines further down: make each such reference also declare it.
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    S="$S -S $d/res"
  fi
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
# the image picker plug-in's R (the first commit holds no R.java for it)
P="$P:com.torbenix.shadow_plugin.androidx_base"
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res $S -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -F $T/resources.ap_ ${P:+--extra-packages ${P#:}}
