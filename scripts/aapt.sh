#!/usr/bin/env bash
# Run by the pom at generate-sources: puts each AAR's classes into the class output and has
# Debian's aapt make R for the app and for each library package, and the resource package that
# Robolectric reads (target/resources.ap_).
# Usage: scripts/aapt.sh AARS_DIR FRAMEWORK_RES_APK
set -e
aars=$1
framework=$2
mkdir -p target/classes target/test-classes target/generated-sources/r
res=()
pkgs='res:forum:app.news'
for a in "$aars"/*.aar; do
  d=${a%.aar}
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then
    case $d in
      */test-monitor) unzip -qo "$d/classes.jar" -d target/test-classes ;;
      *) unzip -qo "$d/classes.jar" -d target/classes ;;
    esac
  fi
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    pkgs="$pkgs:$p"
  fi
done
aapt package -f -m -J target/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" --auto-add-overlay --extra-packages "$pkgs" \
  -I "$framework" -F target/resources.ap_
