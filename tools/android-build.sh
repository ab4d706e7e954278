#!/usr/bin/env bash
# Runs in Maven's generate-sources phase, after the AARs are copied to target/aars/{main,test}:
# unpacks them, puts their classes on the class paths, makes R and the resources APK with
# Debian's aapt, and writes the config Robolectric reads to find the app's resources.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target="$root/target"
rm -rf "$target/aar-unpacked" "$target/generated-sources/r"
mkdir -p "$target/aar-unpacked" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_dirs=()
packages=()
for scope in main test; do
    out="$target/classes"
    [ "$scope" = test ] && out="$target/test-classes"
    for aar in "$target/aars/$scope"/*.aar; do
        name=$(basename "$aar" .aar)
        # Test scope copies the main AARs again: only the test-only ones are taken from it.
        if [ "$scope" = test ] && [ -e "$target/aars/main/$name.aar" ]; then continue; fi
        dir="$target/aar-unpacked/$name"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
        done
        [ "$scope" = main ] || continue
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            # aapt v1 reads neither <id name=""/> nor format on android: attributes in styleables.
            find "$dir/res" -name '*.xml' -path '*values*' -exec perl -pi -e \
                's{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
                 s{<attr\b[^>]*\bname="(android:[^"]+)"[^>]*/>}{<attr name="$1"/>}g' {} +
            # Layouts that refer to an id before the line that declares it need it declared first.
            ids=$(grep -rhoE '@\+id/[A-Za-z0-9_]+' "$dir/res" | sed 's/@+id\///' | sort -u || true)
            if [ -n "$ids" ]; then
                mkdir -p "$dir/res/values"
                { echo '<resources>'
                  for id in $ids; do echo "<item type=\"id\" name=\"$id\"/>"; done
                  echo '</resources>'; } > "$dir/res/values/zz_forward_ids.xml"
            fi
            res_dirs+=(-S "$dir/res")
            packages+=("$package")
        elif [ -f "$dir/R.txt" ] && [ -s "$dir/R.txt" ]; then
            packages+=("$package")
        fi
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_dirs[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/app.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
android_custom_package=com.selvanor.studentsapp
EOF
