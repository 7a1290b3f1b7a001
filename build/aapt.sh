# Runs Debian's aapt over src/main/res and the main AARs' res: makes milator.view.R and the resources apk that Robolectric reads.
# It also unpacks the AARs' classes onto the main and test class paths.
set -euo pipefail; base=$1 out=$2 jar=$3/bin/jar; fw=/usr/share/android-framework-res/framework-res.apk
unpack() { mkdir -p "$2"; for f in "$out/aar-files/$1"/*.aar; do [ -e "$f" ] || continue
 d="$out/aar/$1/$(basename "$f" .aar)"; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && "$jar" xf "$f")
 for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then (cd "$2" && "$jar" xf "$j"); fi; done; done; }
unpack main "$out/classes"; unpack test "$out/test-classes"
args=(package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$fw"
 -J "$out/generated-sources/r" -F "$out/resources.apk" -S "$base/src/main/res")
if [ -d "$base/src/main/assets" ]; then args+=(-A "$base/src/main/assets"); fi
pkgs=(); for d in "$out"/aar/main/*/; do if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then args+=(-S "$d/res")
 pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)"); fi; done
if [ ${#pkgs[@]} -gt 0 ]; then args+=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")"); fi
mkdir -p "$out/generated-sources/r"; exec aapt "${args[@]}"
