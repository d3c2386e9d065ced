#!/usr/bin/env bash
# Server stand-in: makes the self-signed certificate of the stand-in's hosts (server.p12) and the trust store
# the app's JVM is pointed at (trust.p12). Skipped when the trust store exists.
set -e
out="$1"; [ -f "$out/trust.p12" ] && exit 0
mkdir -p "$out"; rm -f "$out"/*.p12 "$out"/stub.crt
keytool -genkeypair -noprompt -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=api.vendor.example" \
  -ext "SAN=dns:api.vendor.example,dns:wallpaper.example,dns:wallpaper.vendor.example,dns:contents.example,dns:api.example,dns:soft.app-updates.example,dns:stats.example,dns:collector-a.example,dns:collector-b.example,dns:localhost,ip:127.0.0.1" \
  -storetype PKCS12 -keystore "$out/server.p12" -storepass changeit -keypass changeit
keytool -exportcert -noprompt -alias stub -keystore "$out/server.p12" -storepass changeit -file "$out/stub.crt"
keytool -importcert -noprompt -alias stub -file "$out/stub.crt" -storetype PKCS12 -keystore "$out/trust.p12" -storepass changeit
