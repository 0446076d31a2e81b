#!/usr/bin/env bash
# Run by Maven before compiling (pom.xml): unpacks the AARs that Maven copied to target/aar,
# puts their classes where javac and surefire see them, and links the app's resources and the
# AARs' with Debian's aapt2 into target/resources.apk and the R classes. androidx.core keeps its
# committed R: --stable-ids gives its resources the numbers that file holds.
set -euo pipefail
t=target
rm -rf $t/aar-x $t/flat $t/generated-sources/r
mkdir -p $t/aar-x $t/flat $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
packages=com.belsalin
overlays=()
for aar in $t/aar/*.aar; do
    d=$t/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    unzip -qo "$d/classes.jar" -d $t/classes
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        aapt2 compile --dir "$d/res" -o "$t/flat/$(basename "$d").zip"
        overlays+=(-R "$t/flat/$(basename "$d").zip")
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
        [ "$package" = androidx.core ] || packages=$packages:$package
    fi
done
awk '$4 == "class" { type = $5 }
     $4 == "int" && type != "styleable" {
         name = $5; if (type == "style") gsub("_", ".", name)
         printf "com.belsalin:%s/%s = 0x%08x\n", type, name, $7 + 0 }' \
    src/main/java/androidx/core/R.java > $t/stable-ids.txt
aapt2 compile --dir src/main/res -o $t/app.zip
aapt2 link -o $t/resources.apk -I /usr/share/android-framework-res/framework-res.apk \
    --manifest src/main/AndroidManifest.xml -A src/main/assets --auto-add-overlay \
    --stable-ids $t/stable-ids.txt --java $t/generated-sources/r --extra-packages $packages \
    $t/app.zip "${overlays[@]}"
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/$t/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
END
