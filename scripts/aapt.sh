#!/usr/bin/env bash
# Run by the pom at generate-sources: puts each AAR's classes into the class output and has
# Debian's aapt make R for the app and for each library package, and the resource package that
# Robolectric reads (BUILD_DIR/resources.ap_).
# Usage: scripts/aapt.sh BUILD_DIR AARS_DIR FRAMEWORK_RES_APK
set -e
out=$1
aars=$2
framework=$3
mkdir -p "$out/classes" "$out/test-classes" "$out/generated-sources/r"
res=()
pkgs='res:forum:app.news:butterknife:com.facebook.login'
for a in "$aars"/*.aar; do
  d=${a%.aar}
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then
    case $d in
      */test-monitor) unzip -qo "$d/classes.jar" -d "$out/test-classes" ;;
      *) unzip -qo "$d/classes.jar" -d "$out/classes" ;;
    esac
  fi
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    pkgs="$pkgs:$p"
  fi
done
aapt package -f -m -J "$out/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" --auto-add-overlay --extra-packages "$pkgs" \
  -I "$framework" -F "$out/resources.ap_"
