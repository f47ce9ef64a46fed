package com.dravario.alipay;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class RsaSigner {
    /**
     * Signs the content with SHA1WithRSA.
     *
     * @param content    the content to sign
     * @param privateKey Base64-encoded PKCS#8 private key
     * @return the Base64-encoded signature, or null on failure
     */
    public static String sign(String content, String privateKey) {
        String charset = "UTF-8";
        try {
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
                    Base64Codec.decode(privateKey));
            KeyFactory keyf = KeyFactory.getInstance("RSA");
            PrivateKey priKey = keyf.generatePrivate(priPKCS8);
            Signature signature = Signature
                    .getInstance("SHA1WithRSA");
            signature.initSign(priKey);
            signature.update(content.getBytes(charset));
            byte[] signed = signature.sign();
            return Base64Codec.encode(signed);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
