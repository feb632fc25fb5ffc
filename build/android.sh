#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that Maven resolved, puts their classes on the
# class paths (target/classes, test-only ones in target/test-classes) and runs Debian's aapt for the
# resource table that Robolectric loads and the libraries' R classes.
set -eu
T=target; OUT=$T/aar; FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$OUT" "$T/classes" "$T/test-classes" "$T/r"
main=$(tr ':' '\n' < $T/aars-main.txt); all=$(tr ':' '\n' < $T/aars-all.txt)
res=(); pkgs=()
for aar in $all; do
  [ -n "$aar" ] || continue
  d=$OUT/$(basename "$aar" .aar); dest=$T/test-classes
  grep -qxF "$aar" <<< "$main" && dest=$T/classes
  if [ ! -d "$d" ]; then
    unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$dest"; done
    # aapt v1 does not read <id name="x"/> in values
    [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# Debian's framework-res is API 29; androidx.core needs android:attr/lStar (API 31)
S=$T/android-stub; mkdir -p $S/res/values
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $S/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > $S/res/values/attrs.xml
aapt package -f -x -M $S/AndroidManifest.xml -S $S/res -F $S.apk
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I $FW -I $S.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/r -F $T/resources.ap_
# The app's own R is src/main/java/com/mivenia/famchat/R.java; the libraries' R classes are compiled here
rm -f $T/r/com/mivenia/famchat/R.java
javac -nowarn -d $T/classes $(find $T/r -name R.java)
