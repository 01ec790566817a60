#!/usr/bin/env bash
# Maven has no Android support of its own. Run by pom.xml in generate-sources, after
# maven-dependency-plugin copied the AARs to target/aar/{main,test}: unpacks each AAR, puts its
# classes.jar and libs/*.jar on the main or test class path, and makes R and the resource apk
# (target/resources.ap_) from src/main/res and the AARs' res with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target

unpack() { # $1: main or test, $2: classes folder
    mkdir -p "$2"
    for aar in "$t/aar/$1"/*.aar; do
        [ -e "$aar" ] || continue
        d="$t/aar-x/$1/$(basename "$aar" .aar)"
        rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$jar" ] || continue
            unzip -q -o "$jar" -x 'META-INF/*' -d "$2" 2>/dev/null || [ $? -eq 11 ]
        done
    done
}
unpack main "$t/classes"
unpack test "$t/test-classes"

res=(-S src/main/res)
for r in "$t"/aar-x/main/*/res; do
    [ -d "$r" ] && res+=(-S "$r")
done
mkdir -p "$t/generated-sources/aapt"
aapt package -f -m --auto-add-overlay \
    --extra-packages com.facebook.drawee:com.orangegangsters.github.swipyrefreshlayout.library:com.bumptech.glide:android.support.compat:android.support.mediacompat:android.support.coordinatorlayout \
    -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/aapt" -F "$t/resources.ap_"

# Robolectric reads the app's binary resources from this apk.
mkdir -p "$t/test-classes/com/android/tools"
echo "android_resource_apk=$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
