set -e
T=target; rm -rf $T/aar-x; mkdir -p $T/aar-x $T/classes $T/generated-sources/r
res=(-S src/main/res); pk=()
for a in $T/aar/*.aar; do n=$(basename $a .aar); d=$T/aar-x/$n; unzip -q -o $a -d $d
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $T/classes 
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then res+=(-S $d/res); pk+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)); fi
done
extra=$(IFS=:; echo "${pk[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_resource_apk=%s\nandroid_custom_package=z.talent.gzyy\n' "$PWD/src/main/AndroidManifest.xml" "$PWD/src/main/assets" "$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
mkdir -p $T/test-classes; for a in $T/aar-test/*.aar; do unzip -q -o -p $a classes.jar > $T/t.jar && unzip -q -o $T/t.jar -d $T/test-classes; done; rm -f $T/t.jar
