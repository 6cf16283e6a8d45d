/*
 * Checks whether an SslCertificate matches an expected SHA-256 fingerprint given as hex. It
 * rebuilds the certificate from the DER bytes that SslCertificate.saveState stores under
 * "x509-certificate", hashes its encoding with SHA-256 and compares the bytes; a missing bundle or
 * bytes, or any parse or hash exception, yields false.
 */
package com.ixrorex.shouxiner.util;

import android.net.http.SslCertificate;
import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

public class SSLCertUtil {
    public static boolean isSSLCertOk(SslCertificate sslCertificate, String strCertShaDigest) {
        // A SHA-256 digest is 32 bytes, so only a 64-character hex string can ever compare equal
        // below.
        byte[] digest = StringUtil.hexToBytes(strCertShaDigest);

        Bundle backToBundle = SslCertificate.saveState(sslCertificate);
        if (backToBundle != null) {
            byte[] bytes = backToBundle.getByteArray("x509-certificate");
            if (bytes != null) {
                try {
                    CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                    Certificate backToCert =
                            certFactory.generateCertificate(new ByteArrayInputStream(bytes));
                    MessageDigest sha = MessageDigest.getInstance("SHA-256");
                    byte[] sha256digest = sha.digest(((X509Certificate) backToCert).getEncoded());
                    // Arrays.equals compares both length and every byte.
                    return Arrays.equals(sha256digest, digest);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
