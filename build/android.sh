#!/usr/bin/env bash
# Part of the Maven build (generate-sources): unpacks the AARs that Maven copied to target/aars
# onto the class paths, and links the app's and the libraries' resources with aapt2 into the R
# classes and the resource apk that Robolectric loads (see src/test/resources).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/res-flat" "$T/lstar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/res-flat" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/lstar/res/values"

unpack() { # aar, class directory
  local dir="$T/aar/$(basename "$1" .aar)"
  unzip -qo "$1" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  return 0
}

packages=cz.zaltarex.lepsitv.lib
for aar in "$T"/aars/main/*.aar; do
  unpack "$aar" "$T/classes"
  dir="$T/aar/$(basename "$aar" .aar)"
  if [ -d "$dir/res" ]; then
    aapt2 compile --dir "$dir/res" -o "$T/res-flat/$(basename "$aar" .aar).zip"
  fi
  if [ -s "$dir/R.txt" ]; then
    packages="$packages:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
  fi
done
for aar in "$T"/aars/all/*.aar; do
  [ -f "$T/aars/main/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done

# framework-res.apk (API 29) lacks android:attr/lStar, which androidx.core's resources use.
cat > "$T/lstar/res/values/attrs.xml" <<'XML'
<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>
XML
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$T/lstar/AndroidManifest.xml"
aapt2 compile --dir "$T/lstar/res" -o "$T/lstar/res.zip"
aapt2 link --manifest "$T/lstar/AndroidManifest.xml" --auto-add-overlay -R "$T/lstar/res.zip" -o "$T/lstar/stub.apk"

aapt2 compile --dir src/main/res -o "$T/res-flat/zz-app.zip"
args=()
for flat in "$T"/res-flat/*.zip; do args+=(-R "$flat"); done
aapt2 link -I "$FW" -I "$T/lstar/stub.apk" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  "${args[@]}" --java "$T/generated-sources/r" --extra-packages "$packages" -o "$T/resources.ap_"
