#!/bin/sh
# Links the app's resources with the AARs' against Debian's framework-res.apk; writes R.java for
# the app and for each AAR's package, and the resource apk that Robolectric loads.
set -e
root=$1; out=$2
pkgs=$( (sed -n 's/.*package="\([^"]*\)".*/\1/p' "$root"/libs/target/aar/*/AndroidManifest.xml; echo com.quatetia.adtd.online) | grep -vx androidx.lifecycle.ktx | sort -u | paste -sd: -)
libres=$(for d in "$root"/libs/target/aar/*/res; do printf -- '-S %s ' "$d"; done)
mkdir -p "$out/r"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" -A "$root/src/main/assets" $libres \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/r" -F "$out/resources.ap_" --extra-packages "$pkgs"
