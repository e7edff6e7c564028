#!/usr/bin/env bash
# Android build steps Maven has no plugin for: unpacks the AARs fetched into target/aars, links the
# app's and the AARs' resources with Debian's aapt into target/resources.ap_, writes R for the app
# and for each AAR's package, and points Robolectric at the resource apk.
# Usage: build/android.sh <target dir>
set -euo pipefail
T=$(realpath "$1")
P=$(dirname "$(dirname "$(realpath "$0")")")
A=$T/aars
X=$A/x
GEN=$T/generated-sources/r
mkdir -p "$X" "$T/classes" "$T/test-classes/com/android/tools" "$GEN"

unpack() { # $1 aar, $2 classes dir
  local n=$(basename "$1" .aar)
  local d=$X/$n
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -q -o "$1" -d "$d"
    # aapt v1 can't read <id name="x"/> in values
    [ -f "$d/res/values/values.xml" ] && sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' "$d/res/values/values.xml"
  fi
  [ -f "$2/.$n" ] && return
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$2"
  done
  touch "$2/.$n"
}
for f in "$A"/main/*.aar; do unpack "$f" "$T/classes"; done
for f in "$A"/test/*.aar; do unpack "$f" "$T/test-classes"; done

APK=$T/resources.ap_
echo "android_resource_apk=$APK" > "$T/test-classes/com/android/tools/test_config.properties"
if [ -f "$APK" ] && [ -z "$(find "$P/src/main/res" "$P/src/main/AndroidManifest.xml" -newer "$APK" | head -1)" ]; then
  exit 0
fi

res=(-S "$P/src/main/res")
for f in "$A"/main/*.aar; do
  d=$X/$(basename "$f" .aar)
  [ -d "$d/res" ] && res+=(-S "$d/res")
done
rm -rf "$GEN" && mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay -M "$P/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  -J "$GEN" --output-text-symbols "$T" -F "$APK"

# Each library package gets an R holding only its own symbols, with the values the app's R has.
for f in "$A"/main/*.aar; do
  d=$X/$(basename "$f" .aar)
  [ -s "$d/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  cat "$d/R.txt" >> "$T/r-$pkg.txt"
done
for lib in "$T"/r-*.txt; do
  pkg=$(basename "$lib" .txt); pkg=${pkg#r-}
  mkdir -p "$GEN/${pkg//.//}"
  sort -u "$lib" | awk -v pkg="$pkg" '
    NR == FNR { k = $2 " " $3; $1 = $2 = $3 = ""; v[k] = substr($0, 4); next }
    ($2 " " $3) in v { body[$2] = body[$2] "    public static final " $1 " " $3 " = " v[$2 " " $3] ";\n" }
    END {
      print "package " pkg ";\npublic final class R {"
      for (t in body) print "  public static final class " t " {\n" body[t] "  }"
      print "}"
    }' "$T/R.txt" - > "$GEN/${pkg//.//}/R.java"
  rm "$lib"
done
