# Builds R with Debian's aapt from src/main/res and each AAR's res, unpacks the AARs' classes,
# and points Robolectric at the manifest, resources and assets (called by the pom).
set -e
cd "$(dirname "$0")"
out=target/generated-sources/r; mkdir -p $out target/aar-classes target/classes
args=(); pk=()
for a in target/aars/*.aar; do
  d=target/aar/$(basename "$a" .aar); mkdir -p "$d"
  unzip -q -o "$a" 'classes.jar' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d target/aar-classes -x 'META-INF/*' 2>/dev/null || true
  [ -d "$d/res" ] && args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ -n "$p" ] && pk+=("$p")
done
cp -r target/aar-classes/. target/classes/
find target/aar -path "*/res/values*" -name "*.xml" -exec sed -i "s/<id name=/<item type=\"id\" name=/g" {} +
extra=$(IFS=:; echo "${pk[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $out --extra-packages "$extra" -F target/resources.ap_
mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.dordevik.dordevik
P
