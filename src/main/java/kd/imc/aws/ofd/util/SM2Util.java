/*
 * Checks an SM2 signature over raw data with SM3 as the digest. The public key arrives as
 * X.509-encoded bytes. A BouncyCastle KeyFactory for EC turns those bytes into a PublicKey, then
 * ECUtil turns that into low-level EC parameters for the SM2Signer. Any failure while decoding the
 * key is logged and raised as a VerifyException with PUBLIC_KEY_ERROR. A signature that is well
 * formed but does not match makes verify return false. The class keeps no key or signer between
 * calls.
 */
package kd.imc.aws.ofd.util;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.aws.ofd.config.exception.VerifyException;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.crypto.signers.StandardDSAEncoding;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SM2Util {
    private static Log LOGGER = LogFactory.getLog(SM2Util.class);

    private static final String ALGORITHM_EC = "EC";

    /**
     * 校验SM2数字签名
     */
    public static boolean verify(byte[] publicKey, byte[] data, byte[] sign) {
        // StandardDSAEncoding makes the signer read the signature bytes as a DER sequence of r and
        // s. No user ID is supplied, so the signer's default applies.
        SM2Signer signer = new SM2Signer(StandardDSAEncoding.INSTANCE, new SM3Digest());
        CipherParameters param = toPublicParams(publicKey);
        // false puts the signer in verification mode, which needs public-key parameters.
        signer.init(false, param);
        // The whole data array is hashed. A null array throws NullPointerException before any
        // check takes place.
        signer.update(data, 0, data.length); // 正文输入
        return signer.verifySignature(sign);
    }

    private static ECPublicKeyParameters toPublicParams(byte[] publicKeyBytes) {
        try {
            PublicKey publicKey = generatePublicKey(publicKeyBytes);
            // The cast only succeeds for an EC public key; any other outcome, like a bad encoding,
            // is caught below and becomes PUBLIC_KEY_ERROR.
            return (ECPublicKeyParameters) ECUtil.generatePublicKeyParameter(publicKey);
        } catch (Exception e) {
            LOGGER.error(OfdErrorType.PUBLIC_KEY_ERROR.getDescription(), e);
            throw new VerifyException(OfdErrorType.PUBLIC_KEY_ERROR);
        }

    }

    private static PublicKey generatePublicKey(byte[] key)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeySpec keySpec = new X509EncodedKeySpec(key);
        // Passes a new provider instance straight to getInstance rather than looking up a
        // registered provider by name.
        Provider provider = new BouncyCastleProvider();
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM_EC, provider);
        return keyFactory.generatePublic(keySpec);
    }

}
