#!/usr/bin/env bash
# Runs a command (the tests, or the start example) with the stand-in web server of stubs/server
# up. stubs/hosts points the hosts the app names at this machine; the server answers for them over
# HTTPS with a certificate made here on first use, which target/stubs/truststore.p12 trusts (both
# are given to the JVM by the surefire argLine in pom.xml). It serves a fresh copy of stubs/www from
# target/stubs/www, which tests may add files to.
set -euo pipefail
cd "$(dirname "$0")/.."
dir=target/stubs
mkdir -p "$dir"
if [ ! -f "$dir/truststore.p12" ]; then
  names=$(tr ' ' '\n' < stubs/hosts | grep -v '^127\.' | grep . | sed 's/^/DNS:/' | paste -sd, -)
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=stubs" -addext "subjectAltName=$names" \
    -keyout "$dir/key.pem" -out "$dir/cert.pem" 2>/dev/null
  keytool -importcert -noprompt -alias stubs -file "$dir/cert.pem" -keystore "$dir/truststore.p12" \
    -storetype PKCS12 -storepass stubs-pass >/dev/null 2>&1
fi
rm -rf "$dir/www"
cp -r stubs/www "$dir/www"
python3 stubs/server/serve.py "$dir/www" "$dir/cert.pem" "$dir/key.pem" 2>"$dir/server.log" &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 50); do
  (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
  sleep 0.1
done
"$@"
