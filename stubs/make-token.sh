#!/usr/bin/env bash
# Stand-in for the signer's USB token: makes a SoftHSM2 token (a real PKCS#11 module) in target/token/.
# Usage: stubs/make-token.sh PIN PAN   (PIN: 6 characters or more, as PKCS#12 passwords need)
# On it: "signer", an RSA key whose certificate's SERIALNUMBER is the SHA-256 of PAN (class 2 by its policy OID,
# for signing), and "expired", an expired one of another issuer ("Class III", for encryption).
# Both are also in target/token/certs.p12 (password PIN), the file that the Windows store's stand-in reads.
set -e
PIN=${1:?usage: make-token.sh PIN PAN}
PAN=${2:?usage: make-token.sh PIN PAN}
LIB=${PKCS11_LIBRARY:-/usr/lib/softhsm/libsofthsm2.so}
DIR=$(cd "$(dirname "$0")/.." && pwd)/target/token
rm -rf "$DIR" && mkdir -p "$DIR/tokens"
printf 'directories.tokendir = %s/tokens\nobjectstore.backend = file\n' "$DIR" > "$DIR/softhsm2.conf"
printf 'name = SoftHSM\nlibrary = %s\n' "$LIB" > "$DIR/pkcs11.cfg"
export SOFTHSM2_CONF=$DIR/softhsm2.conf
softhsm2-util --init-token --free --label websigner --pin "$PIN" --so-pin "$PIN" > /dev/null

HASH=$(printf %s "$PAN" | sha256sum | cut -d' ' -f1 | tr a-f A-F)
P12="-keystore $DIR/certs.p12 -storetype PKCS12 -storepass $PIN -keyalg RSA -keysize 2048"
keytool -genkeypair $P12 -alias signer -validity 730 -dname "CN=Test Signer, SERIALNUMBER=$HASH, O=Alpha, C=IN" \
    -ext KeyUsage=digitalSignature,nonRepudiation -ext 2.5.29.32=3008300606042a030402
keytool -genkeypair $P12 -alias expired -startdate -2y -validity 30 -dname "CN=Old Signer Class III, O=Beta, C=IN" \
    -ext KeyUsage=keyEncipherment
keytool -importkeystore -noprompt -srckeystore "$DIR/certs.p12" -srcstoretype PKCS12 -srcstorepass "$PIN" \
    -destkeystore NONE -deststoretype PKCS11 -deststorepass "$PIN" -addprovider SunPKCS11 -providerArg "$DIR/pkcs11.cfg"
echo "Token ready: export SOFTHSM2_CONF=$DIR/softhsm2.conf and run java with -Dpkcs11.library=$LIB"
