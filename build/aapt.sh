#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar, puts their classes on the class path
# and runs Debian's aapt to make R and the resources apk that Robolectric reads.
set -euo pipefail
target=$1; framework=$2
unpack() { # $1 = folder of AARs, $2 = classes folder
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] || continue
      unzip -q -o "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ] # 11: a jar with nothing but META-INF
    done
  done
}
unpack "$target/aar/main" "$target/classes"
unpack "$target/aar/test" "$target/test-classes"
args=(); extra=()
for dir in "$target"/aar/main/*/; do
  if [ -d "$dir/res/values" ]; then
    args+=(-S "$dir/res")
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${args[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${extra[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
