#!/usr/bin/env bash
# Android build steps that Maven can't do itself; run by exec-maven-plugin in the initialize
# phase, after maven-dependency-plugin has copied the AARs to target/aar and target/aar-test.
#  1. unpacks each AAR's classes.jar into target/classes (tests' AARs into target/test-classes),
#  2. rewrites the libraries' res folders into a form that Debian's aapt 1 accepts,
#  3. links src/main/res with them into the resource apk that Robolectric reads and writes R for
#     de.selvilio.rbv, plus an R per library package with the same ids,
#  4. writes Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/android

res_args=()
lib_packages=()
for aar in $t/aar/*.aar $t/aar-test/*.aar; do
  name=$(basename "$aar" .aar)
  out=$t/android/aar/$name
  dest=$t/classes
  [[ $aar == $t/aar-test/* ]] && dest=$t/test-classes
  if [ ! -d "$out" ]; then
    mkdir -p "$out"
    unzip -q -o "$aar" -d "$out"
  fi
  if [ -f "$out/classes.jar" ] && [ ! -f "$dest/.aar-$name" ]; then
    unzip -q -o "$out/classes.jar" -d "$dest" -x 'META-INF/MANIFEST.MF'
    touch "$dest/.aar-$name"
  fi
  if [[ $aar == $t/aar/* ]] && [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
    res=$t/android/res/$name
    if [ ! -d "$res" ]; then
      mkdir -p "$res"
      cp -r "$out/res/." "$res/"
      # aapt 1 with the API-29 framework knows no qualifiers past v29.
      find "$res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
      perl scripts/aapt-compat.pl "$res"
    fi
    res_args+=(-S "$res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)
    [ -f "$out/R.txt" ] && lib_packages+=("$pkg:$out/R.txt")
  fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" -J $t/generated-sources/r --output-text-symbols $t/android \
  -F $t/android/resources.ap_

# An R for each library package: the lines of its own R.txt, with the ids of the app's R.txt.
for entry in "${lib_packages[@]}"; do
  pkg=${entry%%:*}
  [ "$pkg" = de.selvilio.rbv ] && continue
  dir=$t/generated-sources/r/${pkg//.//}
  mkdir -p "$dir"
  awk -v pkg="$pkg" '
    FNR == NR { key = $2 " " $3; app[key] = $0; next }
    { key = $2 " " $3
      # android:lStar was dropped for aapt 1; its index is that of the library'"'"'s own lStar.
      if (!(key in app)) { twin = key; sub(/_android_lStar$/, "_lStar", twin); if (twin in app) key = twin }
      if (!(key in app) || seen[$2 " " $3]++) next
      line = app[key]; split(line, f, " "); type = f[2]; f[3] = $3
      value = line; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", value)
      if (f[1] == "int[]") { gsub(/[{}]/, "", value); value = "{" value "}" }
      body[type] = body[type] "    public static final " f[1] " " f[3] " = " value ";\n" }
    END {
      print "package " pkg ";\n\npublic final class R {"
      for (type in body) print "  public static final class " type " {\n" body[type] "  }"
      print "}"
    }' $t/android/R.txt "${entry#*:}" > "$dir/R.java"
done

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/android/resources.ap_
android_custom_package=de.selvilio.rbv
PROPS
