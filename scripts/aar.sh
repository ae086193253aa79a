#!/usr/bin/env bash
# Puts the classes of the AARs that Maven resolved (listed by maven-dependency-plugin:build-classpath)
# on the class path, since Maven puts no AAR there.
#   main: classes into target/classes; then aapt compiles src/main/res with the AARs' res into
#         target/resources.ap_ and writes R.java for the app and every library package.
#   test: classes of the test-scope AARs into target/test-classes.
set -euo pipefail
mode=$1
target=target
case $mode in
  main) list=$target/aars-main.txt; classes=$target/classes ;;
  test) list=$target/aars-test.txt; classes=$target/test-classes ;;
esac
unpacked=$target/aars-$mode
rm -rf "$unpacked"
mkdir -p "$unpacked" "$classes"

res_args=()
packages=()
n=0
IFS=: read -ra aars < "$list" || true
for aar in "${aars[@]}"; do
  [ -n "$aar" ] || continue
  n=$((n + 1))
  dir=$unpacked/$n
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$classes"
  done
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

if [ "$mode" = main ]; then
  mkdir -p $target/generated-sources/r
  extra=$(IFS=:; echo "${packages[*]}")
  aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res_args[@]}" \
    --extra-packages "$extra" \
    -J $target/generated-sources/r \
    -F $target/resources.ap_
fi
