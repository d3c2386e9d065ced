#!/usr/bin/env bash
# Server stand-in: makes the self-signed certificate of the stand-in's hosts (server.p12) and the trust store
# the app's JVM is pointed at (trust.p12), skipped when the trust store exists; and the hosts file of the run, which
# points the code's host names at the stand-in's loopback address ($2, default 127.0.0.1).
set -e
out="$1"; mkdir -p "$out"
sed "s/^127\.0\.0\.1 /${2:-127.0.0.1} /" "$(dirname "$0")/hosts" > "$out/hosts"
[ -f "$out/trust.p12" ] && exit 0
rm -f "$out"/*.p12 "$out"/stub.crt
keytool -genkeypair -noprompt -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=api.vendor.example" \
  -ext "SAN=dns:api.vendor.example,dns:wallpaper.example,dns:wallpaper.vendor.example,dns:contents.example,dns:api.example,dns:soft.app-updates.example,dns:stats.example,dns:collector-a.example,dns:collector-b.example,dns:localhost,ip:127.0.0.1" \
  -storetype PKCS12 -keystore "$out/server.p12" -storepass changeit -keypass changeit
keytool -exportcert -noprompt -alias stub -keystore "$out/server.p12" -storepass changeit -file "$out/stub.crt"
keytool -importcert -noprompt -alias stub -file "$out/stub.crt" -storetype PKCS12 -keystore "$out/trust.p12" -storepass changeit
