/*
 * Checks the digital signature of a PDF invoice and reports whether it verifies, along with the
 * signer certificate's subject name. verifyWithCerInfo tries three parsers in a fixed order and
 * stops at the first that verifies. The first parser reads a raw signature value wrapped in an
 * octet string, with the certificate in the signature dictionary's Cert entry. The second reads an
 * SM2 structure that carries its own SM3 hash, and the third reads a structure signed over two SM3
 * digests. Each parser reads only the first signature dictionary and hands the certificate, signed
 * bytes and signature value to verifyWithCertAndGetInfo, which performs the check through
 * BouncyCastle.
 */
package kd.imc.rim.file.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collection;
import java.util.function.BiFunction;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.aws.ofd.util.SM3Util;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.DLTaggedObject;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class PdfVerifyUtils {
    private static Log LOGGER = LogFactory.getLog(PdfVerifyUtils.class);
    //验签失败的返回，不含证书相关信息
    public static final PdfVerifyResult FAIL = new PdfVerifyResult(false,"");

    //依次尝试的验签方式
    private static final BiFunction[] VERIFIER_ARR = {
            (pdfByte,previousResult) -> verifyNotStandardPDFWithCerInfo((byte[])pdfByte),
            (pdfByte,previousResult) -> verifySM2PDFWithCerInfo((byte[])pdfByte),
            (pdfByte,previousResult) -> verifyFIPDFWithCerInfo((byte[])pdfByte)
    };


    /**
     * The order of VERIFIER_ARR decides which parser runs first, and none of them reads the
     * previous result passed in. Exceptions from a parser, such as a missing signature, another
     * ASN.1 layout or an absent certificate, are swallowed and the next parser runs. If none
     * verifies, the last normally returned result is kept, so a parser that failed the check can
     * still supply a subject name; otherwise FAIL is returned.
     */
    public static PdfVerifyResult verifyWithCerInfo(byte[] pdfByte) {
        PdfVerifyResult pdfVerifyResult = FAIL;
        for (BiFunction verifier : VERIFIER_ARR) {
            try {
                pdfVerifyResult = (PdfVerifyResult) verifier.apply(pdfByte,pdfVerifyResult);
                if (pdfVerifyResult.isVerify()) {
                    return pdfVerifyResult;
                }
            } catch (Exception ignore) {
            }
        }
        return pdfVerifyResult;
    }


    /**
     * SM2验签，返回验签结果
     */
    public static PdfVerifyResult verifySM2PDFWithCerInfo(byte[] pdfBytes) {
    	PDDocument pdfDoc = null;
        ASN1InputStream signatureAsn1InputStream = null;
        LOGGER.info("verifySM2PDFWithCerInfo");
        PdfVerifyResult verifyResult = FAIL;
        try {
            // Only the first signature dictionary is checked; a PDF with none throws here and the
            // dispatcher moves on.
            pdfDoc = PDDocument.load(pdfBytes);
            PDSignature signature = pdfDoc.getSignatureDictionaries().get(0);
            byte[] signatureAsBytes = signature.getContents(pdfBytes);
            byte[] signedContentAsBytes = signature.getSignedContent(pdfBytes);
            byte[] calDigest = SM3Util.doDigest(signedContentAsBytes);
            String calDigestHex = HexUtil.encodeHexStr(calDigest);
            signatureAsn1InputStream = new ASN1InputStream(signatureAsBytes);
            // Expected layout: element 0 is the signed data, element 1 an octet string holding the
            // certificate, and element 3 a bit string with the signature value. Element 3 of the
            // signed data carries the SM3 hash of the signed PDF bytes.
            ASN1Sequence asn1Sequence = ASN1Sequence.getInstance(signatureAsn1InputStream.readObject());
            ASN1Sequence signedData = ASN1Sequence.getInstance(asn1Sequence.getObjectAt(0));
            ASN1OctetString signCert = ASN1OctetString.getInstance(asn1Sequence.getObjectAt(1));
            DERBitString signValue = (DERBitString) asn1Sequence.getObjectAt(3);
            DERBitString signHashDer = (DERBitString) signedData.getObjectAt(3);
            String signHashHex = HexUtil.encodeHexStr(signHashDer.getOctets());
            // The embedded hash is compared as hex with the SM3 of the signed byte ranges; a
            // mismatch returns FAIL before any certificate work.
            boolean hashFlag = signHashHex.equals(calDigestHex);
            if(!hashFlag){
                return FAIL;
            }
            // The signature covers the DER encoding of the whole signed-data sequence, not the PDF
            // bytes themselves.
            verifyResult = verifyWithCertAndGetInfo(signCert.getOctets(), signedData.getEncoded(), signValue.getOctets());
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (signatureAsn1InputStream != null) {
                try {
                    signatureAsn1InputStream.close();
                } catch (IOException e) {
                }
            }
            if (pdfDoc != null) {
                try {
                    pdfDoc.close();
                } catch (IOException e) {
                }
            }
        }
        return verifyResult;
    }


    /**
     * 国密免CA验签，返回验签结果
     */
    public static PdfVerifyResult verifyFIPDFWithCerInfo(byte[] pdfBytes) {
    	PDDocument pdfDoc = null;
        ASN1InputStream signatureAsn1InputStream = null;
        LOGGER.info("verifyFIPDFWithCerInfo");
        PdfVerifyResult verifyResult = FAIL;
        try {
            pdfDoc = PDDocument.load(pdfBytes);
            PDSignature signature = pdfDoc.getSignatureDictionaries().get(0);
            byte[] signatureAsBytes = signature.getContents(pdfBytes);
            try {
                Base64.getDecoder().decode(signatureAsBytes);
            } catch (Exception e) {
            }
            byte[] signedContentAsBytes = signature.getSignedContent(pdfBytes);
            // 解析签名结构
            signatureAsn1InputStream = new ASN1InputStream(signatureAsBytes);
            ASN1Sequence asn1Sequence = ASN1Sequence.getInstance(signatureAsn1InputStream.readObject());
            // Element 1 of the outer sequence is a tagged sequence. Inside it, tagged element 1
            // holds the certificate, element 4 the signing information and element 5 the signature
            // value.
            ASN1Sequence instance = ASN1Sequence.getInstance(DLTaggedObject.getInstance(asn1Sequence.getObjectAt(1)));
            ASN1Sequence certSequence = DLSequence.getInstance(DLTaggedObject.getInstance(instance.getObjectAt(1)));
            ASN1Sequence signValueSeq = DLSequence.getInstance(instance.getObjectAt(5));
            //生成pdf摘要与签名信息摘要
            byte[] signInfoByte = instance.getObjectAt(4).toASN1Primitive().getEncoded();
            byte[] pdfSm3Byte = SM3Util.doDigest(signedContentAsBytes);
            byte[] signInfoSm3Byte = SM3Util.doDigest(signInfoByte);
            // The signed message is the SM3 of the PDF's signed bytes followed by the SM3 of the
            // DER-encoded signing information. Each SM3 digest is 32 bytes, giving 64 bytes in
            // all.
            byte[] signedDataBytes = new byte[pdfSm3Byte.length + pdfSm3Byte.length];
            System.arraycopy(pdfSm3Byte, 0, signedDataBytes, 0, pdfSm3Byte.length);
            System.arraycopy(signInfoSm3Byte, 0, signedDataBytes, pdfSm3Byte.length, signInfoSm3Byte.length);

            // The certificate and the signature value are passed as the full DER encodings of
            // their sequences.
            verifyResult = verifyWithCertAndGetInfo(certSequence.getEncoded(), signedDataBytes, signValueSeq.getEncoded());


        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (signatureAsn1InputStream != null) {
                try {
                    signatureAsn1InputStream.close();
                } catch (IOException e) {
                }
            }
            if (pdfDoc != null) {
                try {
                    pdfDoc.close();
                } catch (IOException e) {
                }
            }
        }
        return verifyResult;
    }


    /**
     * 非国标电子发票的验签，返回验签结果
     */
    public static PdfVerifyResult verifyNotStandardPDFWithCerInfo(byte[] pdfBytes) {
        ASN1InputStream asn1IS = null;
        LOGGER.info("verifyNotStandardPDFWithCerInfo");
        PdfVerifyResult verifyResult = FAIL;
        // The try-with-resources block closes the document, and the ASN.1 stream is closed in
        // finally.
        try (PDDocument pdfDoc = PDDocument.load(pdfBytes)) {
            PDSignature signature = pdfDoc.getSignatureDictionaries().get(0);
            byte[] signatureAsBytes = signature.getContents(pdfBytes);
            byte[] signedContentAsBytes = signature.getSignedContent(pdfBytes);
            // 获取签名证书byte[]
            COSString certString = null;
            COSDictionary sigDict = signature.getCOSObject();
            // The certificate comes from the signature dictionary's Cert entry, which is either a
            // single string or an array whose first element is used. If the entry is absent, the
            // null bytes make the certificate step throw.
            COSBase certDictionaryObject = sigDict.getDictionaryObject(COSName.CERT);
            if (certDictionaryObject instanceof COSString) {
                certString = (COSString) certDictionaryObject;
            } else if (certDictionaryObject instanceof COSArray) {
                COSArray certArray = (COSArray) certDictionaryObject;
                certString = (COSString)certArray.getObject(0);
            }
            asn1IS = new ASN1InputStream(new ByteArrayInputStream(signatureAsBytes));
            ASN1Primitive asn1prim = asn1IS.readObject();
            // The Contents entry must decode to a DER octet string whose octets are the raw
            // signature value.
            if (!(asn1prim instanceof ASN1OctetString)) {
                throw new IOException("ASN1 octet string expected, but got " + asn1prim.getClass().getSimpleName());
            }
            ASN1OctetString oct = (ASN1OctetString) asn1prim;
            byte[] bytes = certString != null ? certString.getBytes() : null;
            // The signed byte ranges themselves are passed here, so the Signature engine does the
            // hashing.
            verifyResult = verifyWithCertAndGetInfo(bytes, signedContentAsBytes, oct.getOctets());
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (asn1IS != null) {
                try {
                    asn1IS.close();
                } catch (IOException e) {
                }
            }
        }
        return verifyResult;
    }

    /**
     * 用证书校验签名，并返回证书主体信息。
     */
    private static PdfVerifyResult verifyWithCertAndGetInfo(byte[] certBytes, byte[] signedDataBytes, byte[] signValueBytes) {
        // Security.addProvider adds nothing when a provider with the same name is already
        // installed, so repeated calls keep a single BouncyCastle entry.
        Security.addProvider(new BouncyCastleProvider());
        ByteArrayInputStream certStream = null;
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509", "BC");
            certStream = new ByteArrayInputStream(certBytes);

            // Only the first parsed certificate is used; empty input makes iterator().next() throw
            // NoSuchElementException, which is not caught here.
            Collection<? extends Certificate> certs = factory.generateCertificates(certStream);
            X509Certificate cert = (X509Certificate) certs.iterator().next();
            // The algorithm is the certificate's own signature algorithm name, and the engine
            // comes from whichever installed provider offers that name first.
            Signature signature = Signature.getInstance(cert.getSigAlgName());
            signature.initVerify(cert.getPublicKey());
            signature.update(signedDataBytes);
            boolean verify = signature.verify(signValueBytes);
            // The subject name is returned whether or not the check passed, which lets the
            // dispatcher report a signer even for a failed signature.
            String subjectName = cert.getSubjectDN().getName();
            return new PdfVerifyResult(verify,subjectName);
        } catch (SignatureException | NoSuchAlgorithmException | CertificateException | NoSuchProviderException | InvalidKeyException e) {
            throw new RuntimeException(e);
        } finally {
            if (certStream != null) {
                try {
                    certStream.close();
                } catch (IOException e) {
                }
            }
        }
    }


}
