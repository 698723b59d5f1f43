#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars: puts their classes
# into target/classes (test AARs into target/test-classes), rewrites the three resource constructs Debian's aapt rejects, and runs
# aapt once over the app's and the AARs' resources, making R for every package and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"
res_args=() pkgs=()
for aar in "$T"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/MANIFEST.MF' -d "$T/classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    find "$dir/res" -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
      s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
      s/<attr format="[^"]*" name="(android:[^"]*)"\s*\/>/<attr name="$1"\/>/g;
      s/<attr name="(android:[^"]*)" format="[^"]*"\s*\/>/<attr name="$1"\/>/g;'
    find "$dir/res" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e 's/"\@id\//"\@+id\//g'
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p "$T/test-classes"
for aar in "$T"/test-aars/*.aar; do
  [ -e "$aar" ] && [ ! -e "$T/aars/$(basename "$aar")" ] || continue
  dir="$T/aar/test-$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$dir"
  unzip -qo "$dir/classes.jar" -x 'META-INF/MANIFEST.MF' -d "$T/test-classes"
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-crunch \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res_args[@]}" "${assets[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
