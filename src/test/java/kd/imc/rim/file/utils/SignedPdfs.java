/*
 * Builds signed PDFs for the tests. Each builder loads a fresh one-page unsigned PDF and adds a
 * PDSignature with the Adobe PPKLite filter, an optional subfilter and an optional /Cert. It then
 * saves incrementally. During the save, PDFBox passes the ByteRange content to a Signer lambda,
 * and the returned bytes become /Contents. changed() alters a byte inside the signed range so that
 * verification fails.
 */
package kd.imc.rim.file.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.Signature;
import java.util.Date;

import kd.imc.testutil.OfdBuilder;

import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureInterface;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * 测试用签名pdf：PDFBox addSignature + saveIncremental，签名值由 BouncyCastle 生成
 */
final class SignedPdfs {

    /**
     * Used as both issuer and subject of the self-signed certificate; tests compare the reported
     * signer against it.
     */
    static final String RSA_SUBJECT = "CN=Test Rsa Signer";

    private SignedPdfs() {
    }

    static byte[] unsigned() throws IOException {
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }

    /** SM2 电子签章：/Contents 为 SES 结构，原文杂凑为 ByteRange 内容的 SM3 */
    static byte[] sm2Sealed() throws IOException {
        // Sets neither subfilter nor /Cert; the seal value is made by OfdBuilder over the SM3 hash
        // of the signed bytes under the tax key id.
        return sign(null, null, content -> OfdBuilder.sealValue(OfdBuilder.sm3(content), OfdBuilder.TAX_KEY_ID));
    }

    /** adbe.x509.rsa_sha1：/Contents 为 SHA1withRSA 签名值的 OCTET STRING，/Cert 为证书 */
    static byte[] rsaSha1Signed() throws Exception {
        KeyPair keyPair = rsaKeyPair();
        X509CertificateHolder cert = rsaCertificate(keyPair);
        // /Cert carries the DER-encoded certificate that verifiers use.
        return sign("adbe.x509.rsa_sha1", cert.getEncoded(), content -> {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(keyPair.getPrivate());
            signature.update(content);
            // The raw SHA1withRSA bytes are wrapped in a DER OCTET STRING.
            return new DEROctetString(signature.sign()).getEncoded();
        });
    }

    /** adbe.pkcs7.detached：/Contents 为 CMS SignedData（不含原文） */
    static byte[] pkcs7Signed() throws Exception {
        KeyPair keyPair = rsaKeyPair();
        X509CertificateHolder cert = rsaCertificate(keyPair);
        // No /Cert is set here; the certificate travels inside the CMS structure.
        return sign(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED.getName(), null, content -> {
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate());
            generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                new JcaDigestCalculatorProviderBuilder().build()).build(signer, cert));
            generator.addCertificate(cert);
            // false makes the CMS detached, so the signed content is not embedded.
            return generator.generate(new CMSProcessableByteArray(content), false).getEncoded();
        });
    }

    /** The PDF with a changed byte in its header comment, which the first part of the ByteRange signs. */
    static byte[] changed(byte[] pdf) {
        // Modifies the given array in place and returns it, so callers pass a freshly built PDF.
        // Index 11 lies in the first ByteRange part, which starts at offset 0.
        pdf[11]++;
        return pdf;
    }

    /**
     * Lets the lambdas throw checked exceptions; SignatureInterface only allows IOException, hence
     * the wrapping below.
     */
    private interface Signer {
        byte[] sign(byte[] content) throws Exception;
    }

    private static byte[] sign(String subFilter, byte[] cert, Signer signer) throws IOException {
        // Reloads fresh unsigned bytes so each call signs an independent document.
        try (PDDocument document = PDDocument.load(unsigned())) {
            PDSignature signature = new PDSignature();
            signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
            if (subFilter != null) {
                signature.setSubFilter(COSName.getPDFName(subFilter));
            }
            if (cert != null) {
                // Stores the certificate bytes as a PDF string under /Cert.
                signature.getCOSObject().setItem(COSName.CERT, new COSString(cert));
            }
            SignatureInterface signatureInterface = content -> {
                try {
                    return signer.sign(IOUtils.toByteArray(content));
                } catch (Exception e) {
                    throw new IOException(e);
                }
            };
            // Only registers the signature; the signing callback runs during saveIncremental.
            document.addSignature(signature, signatureInterface);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // An incremental save appends the signature after the original bytes, so the header
            // stays inside the signed range.
            document.saveIncremental(out);
            return out.toByteArray();
        }
    }

    private static KeyPair rsaKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // 2048-bit RSA keys.
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private static X509CertificateHolder rsaCertificate(KeyPair keyPair) throws Exception {
        // Registers the BouncyCastle provider; adding it again is harmless.
        Security.addProvider(new BouncyCastleProvider());
        X500Name name = new X500Name(RSA_SUBJECT);
        // Self-signed, serial 1, valid from 86400000 ms (24 h) before now to 24 h after now.
        return new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(System.currentTimeMillis() - 86400000L),
            new Date(System.currentTimeMillis() + 86400000L), name, keyPair.getPublic())
            .build(new JcaContentSignerBuilder("SHA1withRSA").build(keyPair.getPrivate()));
    }
}
