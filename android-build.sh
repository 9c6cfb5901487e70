#!/usr/bin/env bash
# Run by Maven in an app module's folder: puts the classes of the support library's AARs into
# target/classes, makes R and target/app.ap_ with Debian's aapt, and makes the test key pair and
# hosts file through which the tests reach the ticker stand-in (stubs/ticker).
set -e
mkdir -p target/aar-x target/classes target/generated-sources/r
res=() packages=()
for aar in target/aar/*.aar; do
    dir=target/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes -x 'META-INF/*'
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
    -S src/main/res -S ../common/res "${res[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/app.ap_
[ -f target/ticker.p12 ] || keytool -genkeypair -keystore target/ticker.p12 -storetype PKCS12 \
    -storepass changeit -alias ticker -keyalg RSA -validity 36500 \
    -dname CN=api.coinmarketcap.com -ext SAN=dns:api.coinmarketcap.com,dns:localhost 2>/dev/null
echo "127.0.0.1 api.coinmarketcap.com localhost" > target/hosts
