/*
 * Decides whether an electronic invoice file still carries a valid original digital signature. For
 * PDF, getPdfOriginalType and isPdfOriginal open the file with iText. They take the first
 * signature that covers the whole file, or any signature on a one-page file, verify it with the
 * Bouncy Castle provider and read the signer subject from its certificate. When iText throws one
 * of a set of known errors, they fall back to PdfVerifyUtils.verifyWithCerInfo. OFD input passes
 * when OfdSignUtil.verifySignAndGetCerInfo returns without throwing.
 */
package kd.imc.rim.file.utils;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfPKCS7;
import com.lowagie.text.pdf.PdfPKCS7.X509Name;
import com.lowagie.text.pdf.PdfReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.rim.file.utils.ofd.OfdSignUtil;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 功能描述：数电电子发票 验签
*/
public class SignatureUtils {

    private static Log logger = LogFactory.getLog(SignatureUtils.class);

    static {
        // Registers Bouncy Castle when the class loads, so that verifySignature(name, "BC") below
        // can find the provider by name.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * @param byteArray    文件字节
     * @param fileType     pdf/ofd
     * @param originalType:-1：所有非原始发票; 1:原始层全领域 2: 原始层部分领域
     *
     * @return true : 原始发票
     */
    public static Boolean isOriginal(byte[] byteArray, String fileType, int originalType) {
        if (byteArray == null || byteArray.length < 1) {
            return false;
        }
        if ("pdf".equalsIgnoreCase(fileType)) {
            // getPdfOriginalType returns -1, 1 or 2, so originalType acts as a minimum. With 1,
            // results 1 and 2 pass; with 2, only 2 passes; with -1, every non-empty PDF passes,
            // because every result is at least -1.
            return originalType <= getPdfOriginalType(byteArray);
        } else if ("ofd".equalsIgnoreCase(fileType)) {
            try {
                long current = System.currentTimeMillis();
                // Only whether this call throws matters: its return value is discarded, and any
                // exception gives false.
                OfdSignUtil.verifySignAndGetCerInfo(byteArray,false,false);
                logger.info("ofd验签耗时{}", (System.currentTimeMillis() - current));
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * @param byteArray    文件字节
     * @param fileType     pdf/ofd
     *
     * @return true : 原始发票
     */
    public static Boolean isOriginal(byte[] byteArray, String fileType) {
        return isOriginal(byteArray, fileType, 1);
    }


    /**
     * @param byteArray    文件字节
     *
     *
     * @return true：-1：所有非原始发票; 1:原始层全领域 2: 原始层部分领域
     */
    public static int getPdfOriginalType(byte[] byteArray) {
        if (byteArray == null || byteArray.length < 1) {
            return -1;
        }

        long current = System.currentTimeMillis();
        try {
            PdfReader reader = new PdfReader(byteArray);
            int pageNumber = reader.getNumberOfPages();
            AcroFields fields = reader.getAcroFields();
            List<String> names = fields.getSignatureNames();

            List<String> signList = new ArrayList<>(names.size());
            // Only the first signature that passes the filter is ever examined, because every path
            // through the try block and its handlers returns. A file with no qualifying signature
            // falls through to -1.
            for (String signName : names) {
                boolean cover = fields.signatureCoversWholeDocument(signName);

                if (cover || (!cover && pageNumber == 1)) {
                }else {
                    continue;
                }

                try {
                    fields.getSignatureDictionary(signName);
                    // A signature that iText or the provider cannot handle throws here, and the
                    // handler below sorts it. If verify() returns false, the signed content does
                    // not match and the result is -1.
                    PdfPKCS7 pdfPKCS7 = fields.verifySignature(signName, "BC");
                    if (!pdfPKCS7.verify()) {
                        return -1;
                    }
                    X509Certificate certificate = pdfPKCS7.getSigningCertificate();
                    // The subject distinguished name comes from the raw TBSCertificate bytes
                    // through getSubject; the list only has to be non-empty for result 2 below.
                    ASN1Sequence seq =
                            (ASN1Sequence) getSubject(certificate.getTBSCertificate());
                    X509Name x500Name = new X509Name(seq);
                    signList.add(x500Name.toString());
                } catch (CertificateEncodingException e) {
                    return -1;
                } catch (Exception ex) {
                    // The class name and message are joined with no separator, so an
                    // ExceptionConverter with a null message reads as
                    // "com.lowagie.text.ExceptionConverternull", which the next test matches.
                    String rootCauseMessage = getMessage(ex);
                    if ("FPZYZ".equals(signName)
                            && null != getContainsStr(rootCauseMessage, "com.lowagie.text.ExceptionConverternull")
                            && PdfVerifyUtils.verifyWithCerInfo(byteArray).isVerify()
                    ) {
                        logger.info("Pdf验签耗时10:FPZYZ {}", (System.currentTimeMillis() - current));
                        return 1;
                    }
                    // For any signature name, a failure message that contains one of these markers
                    // also defers to verifyWithCerInfo. Any other exception, or a failed fallback,
                    // returns -1.
                    if ((null != getContainsStr(rootCauseMessage, "PKCS#7",
                            "Unknown named curve", "NoSuchAlgorithmException", "ExceptionConverter",
                            "org.bouncycastle.asn1.DLSequence cannot be cast to org.bouncycastle.asn1.ASN1ObjectIdentifier"))
                            && (cover || pageNumber == 1) && PdfVerifyUtils.verifyWithCerInfo(byteArray).isVerify()) {
                        logger.info("Pdf验签耗时10:{}", (System.currentTimeMillis() - current));
                        return 1;
                    }

                    logger.info("Pdf验签耗时11:{},{}", (System.currentTimeMillis() - current), ex.getMessage());
                    return -1;
                }
                logger.info("Pdf验签耗时20:{},{},{}", (System.currentTimeMillis() - current), cover, signList.size());
                // Reached only after verify() succeeded and added a subject, so 2 means iText
                // itself verified the signature, while 1 above means only the fallback did.
                if ((cover || (!cover && pageNumber == 1)) && !signList.isEmpty()) {
                    return 2;
                }
            }
        } catch (IOException e) {
            // An unreadable PDF is logged and reported as -1 instead of being thrown.
            logger.error("Pdf验签-error", e);
        }
        logger.info("Pdf验签耗时30:{}", (System.currentTimeMillis() - current));
        return -1;
    }


    /**
     * @param byteArray    文件字节
     *
     *
     * @return true : 原始发票
     */
    public static Boolean isPdfOriginal(byte[] byteArray) {
        if (byteArray == null || byteArray.length < 1) {
            return false;
        }

        long current = System.currentTimeMillis();
        try {
            PdfReader reader = new PdfReader(byteArray);
            int pageNumber = reader.getNumberOfPages();
            AcroFields fields = reader.getAcroFields();
            List<String> names = fields.getSignatureNames();

            List<String> signList = new ArrayList<>(names.size());
            // Uses the same filter and the same first-signature rule as getPdfOriginalType, but
            // returns a boolean and has no FPZYZ case.
            for (String signName : names) {
                boolean cover = fields.signatureCoversWholeDocument(signName);

                if (cover || (!cover && pageNumber == 1)) {
                }else {
                    continue;
                }

                try {
                    PdfDictionary v = fields.getSignatureDictionary(signName);
                    v.getAsName(PdfName.SUBFILTER);
                    v.getAsString(PdfName.CONTENTS);
                    PdfPKCS7 pdfPKCS7 = fields.verifySignature(signName, "BC");
                    if (!pdfPKCS7.verify()) {
                        return false;
                    }
                    X509Certificate certificate = pdfPKCS7.getSigningCertificate();
                    ASN1Sequence seq =
                            (ASN1Sequence) getSubject(certificate.getTBSCertificate());
                    X509Name x500Name = new X509Name(seq);
                    signList.add(x500Name.toString());
                } catch (CertificateEncodingException e) {
                    return false;
                } catch (Exception ex) {
                    String rootCauseMessage = getMessage(ex);
                    if ((null != getContainsStr(rootCauseMessage, "PKCS#7",
                            "Unknown named curve", "NoSuchAlgorithmException", "ExceptionConverter",
                            "org.bouncycastle.asn1.DLSequence cannot be cast to org.bouncycastle.asn1.ASN1ObjectIdentifier"))
                            && PdfVerifyUtils.verifyWithCerInfo(byteArray).isVerify()
                    ) {
                        return true;
                    }
                }
                logger.info("Pdf验签耗时{}", (System.currentTimeMillis() - current));
                // True only when verify() succeeded and a subject was added. After an exception
                // that the markers do not match, the list is still empty, so the result is false.
                return !signList.isEmpty();
            }
        } catch (IOException e) {
            logger.error("Pdf验签-error", e);
        }
        logger.info("Pdf验签耗时{}", (System.currentTimeMillis() - current));
        return false;
    }

    public static String getMessage(Throwable e) {
        if (e == null) {
            return null;
        }
        // Example: a NullPointerException with no message gives
        // "java.lang.NullPointerExceptionnull", because concatenating a null message yields the
        // text null.
        return e.getClass().getName() + e.getMessage();
    }

    /**
     * 检查字符串中是否包含指定的字符/字符串
     * @param str       字符串
     * @param testStrs  需要检查的字符串数组
     * @return          包含则返回字符串，否则返回null
     */
    public static String getContainsStr(CharSequence str, CharSequence... testStrs) {
        // Null or empty text, or no candidates, gives null. Otherwise the method returns the first
        // candidate, in argument order, that occurs as a substring.
        if (str == null || str.length() == 0 || testStrs == null || testStrs.length < 1) {
            return null;
        }
        for (CharSequence checkStr : testStrs) {
            if (str.toString().contains(checkStr)) {
                return checkStr.toString();
            }
        }
        return null;
    }


    public static ASN1Primitive getSubject(byte[] enc) throws IOException {
        try (ASN1InputStream in = new ASN1InputStream(new ByteArrayInputStream(enc))) {
            ASN1Sequence seq = (ASN1Sequence)in.readObject();
            // An X.509 TBSCertificate holds, in order, an optional version as an explicit [0]
            // tagged object, then serial number, signature algorithm, issuer, validity and
            // subject. So the subject is at index 5 when the version is present and at 4 when it
            // is not.
            return (ASN1Primitive)seq.getObjectAt(seq.getObjectAt(0) instanceof ASN1TaggedObject ? 5 : 4);
        } catch (IOException e) {
            throw e;
        }
    }


}
