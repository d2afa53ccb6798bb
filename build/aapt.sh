# Resource step (run by Maven in generate-sources): unpacks the AARs, puts their classes on the
# class path, makes R for the app and every library package with Debian's aapt, and writes the
# resource apk and the config that Robolectric reads.
set -e
t=target; mkdir -p $t/generated-sources/r $t/classes/com/android/tools
res=(-S src/main/res); pk=(de.bradetor.mobil.commons de.velvorio.ms.util.schnipsel)
for a in $t/aar-files/*.aar; do d=$t/aar/$(basename "$a" .aar); [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$a" -d "$d"; }; done
for d in $t/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ -n "$p" ] && pk+=("$p")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $t/classes -x 'META-INF/*'; fi
  done
done
# AARs that only the tests use (Robolectric's androidx.test): classes only.
mkdir -p $t/test-classes
for a in $t/aar-test-files/*.aar; do
  [ -f "$t/aar-files/$(basename "$a")" ] && continue
  unzip -qo "$a" classes.jar -d $t/aar-test && unzip -qo $t/aar-test/classes.jar -d $t/test-classes -x 'META-INF/*'
done
# Assets: src/main/assets plus the app database made from its schema (SQLiteAssetHelper asset).
rm -rf $t/assets; mkdir -p $t/assets/databases; [ -d src/main/assets ] && cp -r src/main/assets/. $t/assets
sqlite3 -bail $t/assets/databases/pdszeit < src/main/sql/pdszeit.sql
extra=$(IFS=:; echo "${pk[*]}")
aapt package -f --auto-add-overlay -m -J $t/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" -A $t/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -F $t/resources.ap_
cat > $t/classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=de.bradetor.mobil.zeit
P
