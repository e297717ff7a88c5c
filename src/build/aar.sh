#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied under target/aar and puts their classes on
# the class path; for "main" it also makes R.java and target/resources.ap_ with Debian's aapt.
# Usage: aar.sh main|test   (run from the project folder)
set -eu
kind=$1
classes=target/classes
# kept out of target/test-classes, where surefire would take their classes for tests
[ "$kind" = test ] && classes=target/aar/test-classes
mkdir -p "$classes"
res=() packages=()
for aar in target/aar/"$kind"/*.aar; do
  [ -e "$aar" ] || continue
  # the test scope holds the main AARs too: they are unpacked already
  [ "$kind" = test ] && [ -e "target/aar/main/$(basename "$aar")" ] && continue
  dir=target/aar/unpacked/$(basename "$aar" .aar)
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
  done
  if [ -d "$dir/res" ]; then
    # aapt v1 wants ids in values files as <item type="id"/>
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
[ "$kind" = main ] || exit 0
mkdir -p target/generated-sources/r
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  -F target/resources.ap_ --extra-packages "$extra" 2>&1
