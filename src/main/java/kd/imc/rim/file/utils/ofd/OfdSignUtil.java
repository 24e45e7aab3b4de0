/*
 * Verifies the electronic signature inside an OFD archive and, for one signature format, returns
 * data read from the signing certificate. verifySignAndGetCerInfo unpacks the archive into a map
 * from path to bytes, then walks OFD.xml, the Signatures list and the chosen Signature file,
 * combining each location with the path of the file that named it. Every later step looks its
 * input up in that map. The Reference hashes are checked first, then the SignedValue blob is
 * parsed as ASN.1 and sent to a CMS branch or a seal-structure branch; each branch compares an
 * embedded hash of the Signature file and runs an SM2 check. A failed check ends in a KDException,
 * not a false result.
 */
package kd.imc.rim.file.utils.ofd;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.aws.ofd.util.DLTaggedObjectUtils;
import kd.imc.aws.ofd.util.OfdErrorType;
import kd.imc.rim.file.constant.ErrorCodeConstant;
import kd.imc.aws.ofd.util.Base64Util;
import kd.imc.rim.file.utils.CompressHelper;
import kd.imc.rim.file.utils.HexUtil;
import kd.imc.aws.ofd.util.SM2Util;
import kd.imc.aws.ofd.util.SM3Util;
import kd.imc.aws.ofd.util.ofd.OfdConstants;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1StreamParser;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.ASN1UTCTime;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.DLSet;
import org.bouncycastle.asn1.DLTaggedObject;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.dom4j.Element;

public class OfdSignUtil {
    private static Log LOGGER = LogFactory.getLog(OfdSignUtil.class);

    /**
     * Returns the map from checkSignValue: issuer data (plus subject data when fullFlag is set)
     * for a seal-structure signature, or an empty map for a CMS signature. taxFlag adds the issuer
     * fingerprint check. An archive entry that is not in the map reaches the next step as null.
     */
    public static Map<String, Object> verifySignAndGetCerInfo(byte[] fileBytes, boolean fullFlag, boolean taxFlag) {
        // 解压文件
        Map<String, byte[]> decompressFileMap = CompressHelper.decompress(fileBytes);
        // Signature处理：解析OFD.xml 首先读取signatures.xml(路径：/DocBody/Signatures)里的MaxSignId节点
        byte[] ofdMainByte = decompressFileMap.get(OfdConstants.NOTE_ROOT);
        String signaturesPath = OfdReadUtil.getTextByPath(ofdMainByte, OfdConstants.NOTE_SIGNATURE_ROOT);
        byte[] signaturesByte = decompressFileMap.get(signaturesPath);
        // 1.获取signatures.xml(OFD/Signs/Sign_0/Signatures.xml)节点 MaxSignId
        Element signaturesEle = OfdReadUtil.getElementByByte(signaturesByte);
        // MaxSignId may be absent or blank; getSignaturePath then falls back to the first
        // Signature entry.
        String maxSignId = signaturesEle.elementText(OfdConstants.NOTE_SIGNATURE_MAX_SIGN_ID);
        // 2.解析MaxSignId获取Signature(/Doc_0/Signs/Sign.xml)。
        String signaturePath = getSignaturePath(maxSignId, signaturesEle);
        // getDirPath combines the BaseLoc with the Signatures.xml path to form the key used to
        // look up the Signature file.
        signaturePath = OfdReadUtil.getDirPath(signaturePath, signaturesPath);
        byte[] signatureByte = decompressFileMap.get(signaturePath);
        //3.1获取Signature(根节点)
        Element signatureEle = OfdReadUtil.getElementByByte(signatureByte);
        //3.2获取Signature(/Doc_0/Signs/Sign.xml)SignedInfo节点
        Element signedInfoEle = signatureEle.element(OfdConstants.NOTE_SIGNATURE_SIGNED_INFO);
        //3.3获取SignedInfo(/Doc_0/Signs/Sign.xml)的References节点（验签原文）
        Element referencesEle = signedInfoEle.element(OfdConstants.NOTE_SIGNATURE_REFERENCES);
        // One CheckMethod attribute governs every Reference below it, and checkHashValue accepts
        // only SM3.
        String checkMethod = referencesEle.attributeValue(OfdConstants.NOTE_SIGNATURE_CHECK_METHOD);
        // 验证原文与Reference中的hashValue是否一致
        checkHashValue(referencesEle, checkMethod, decompressFileMap);
        // 4.获取/Doc_0/Signs/Sign_x/SignedValue(签章值)
        String signedValuePath = signatureEle.elementText(OfdConstants.NOTE_SIGNATURE_SIGNED_VALUE);
        signedValuePath = OfdReadUtil.getDirPath(signedValuePath, signaturePath);
        byte[] signedValueByte = decompressFileMap.get(signedValuePath);
        // The hash passed on is the Base64 SM3 digest of the raw Signature.xml bytes as stored in
        // the archive; it must match the hash embedded in the signed value.
        return checkSignValue(signedValueByte, SM3Util.doDigestToBase64Str(signatureByte), fullFlag, taxFlag);
    }

    /**
     * Only ever returns true: a failure surfaces as the exception from verifySignAndGetCerInfo,
     * and the certificate map is discarded. Passing false for fullFlag skips reading issuer names,
     * validity and subject.
     */
    public static boolean verifySign(byte[] fileBytes, boolean taxFlag) {
        verifySignAndGetCerInfo(fileBytes, false, taxFlag);
        return true;
    }

    /**
     * Picks the BaseLoc of the Signature whose ID equals maxSignId. When maxSignId is blank or no
     * ID matches, the BaseLoc of the first Signature element is used instead.
     */
    private static String getSignaturePath(String maxSignId, Element signaturesEle) {
        String signaturePath = null;
        if (maxSignId != null && !"".equals(maxSignId.trim())) {
            List<Element> signaturesEleList = signaturesEle.elements(OfdConstants.NOTE_SIGNATURE);
            for (Element signatureEle : signaturesEleList) {
                if (maxSignId.equals(signatureEle.attributeValue(OfdConstants.NOTE_ATTRIBUTE_ID))) {
                    signaturePath = signatureEle.attributeValue(OfdConstants.NOTE_ATTRIBUTE_BASE_LOC);
                    break;
                }
            }
        }
        if (signaturePath == null && signaturesEle != null) {
            signaturePath = signaturesEle.element(OfdConstants.NOTE_SIGNATURE).attributeValue(OfdConstants.NOTE_ATTRIBUTE_BASE_LOC);
        }
        // A leading slash is removed so the path matches the keys of the decompressed map, the
        // same change checkHashValue makes to FileRef.
        if (signaturePath != null && signaturePath.startsWith("/")) {
            signaturePath = signaturePath.substring(1);
        }
        return signaturePath;
    }

    /**
     * Recomputes the SM3 digest of each referenced archive entry and compares its Base64 form with
     * the CheckValue text of that Reference. The method test sits inside the loop, so a References
     * element with no Reference children passes without any check, even when its CheckMethod is
     * unsupported.
     */
    private static void checkHashValue(Element referencesEle, String checkMethod, Map<String, byte[]> decompressFileMap) {
        List<Element> elementList = referencesEle.elements(OfdConstants.NOTE_SIGNATURE_REFERENCE);
        for (Element referenceEle : elementList) {
            String filePath = referenceEle.attributeValue(OfdConstants.NOTE_SIGNATURE_FILE_REF);
            String checkValue = referenceEle.elementText(OfdConstants.NOTE_SIGNATURE_CHECK_VALUE);
            if (filePath.startsWith("/")) {
                filePath = filePath.substring(1);
            }
            byte[] fileByte = decompressFileMap.get(filePath);
            String hashValue = null;
            // Accepts the algorithm identifier constant as an exact match or the short SM3 name in
            // any case. Anything else, including a missing attribute, is rejected.
            if (OfdConstants.ALGORITHM_IDENTIFIES_SM3.equals(checkMethod) || OfdConstants.IDENTIFIES_SM3.equalsIgnoreCase(checkMethod)) {
                hashValue = SM3Util.doDigestToBase64Str(fileByte);
            } else {
                LOGGER.error(ErrorCodeConstant.HASH_IDENTIFIES_ERROR.toString());
                throw new KDException(ErrorCodeConstant.HASH_IDENTIFIES_ERROR);
            }
            // CheckValue is compared as an exact string, so stored text with extra whitespace
            // fails.
            if (hashValue != null && !hashValue.equals(checkValue)) {
                LOGGER.error(ErrorCodeConstant.HASH_NOT_CORRECT.toString());
                throw new KDException(ErrorCodeConstant.HASH_NOT_CORRECT);
            }
        }
    }

    /**
     * The top-level ASN.1 sequence decides the format. A leading object identifier, as in a CMS
     * ContentInfo, selects the standard branch. Anything else is read as a seal structure whose
     * items 0, 1 and 3 are the seal info, the certificate octets and the signature bits.
     */
    private static Map<String, Object> checkSignValue(byte[] signFileByte, String signFileHash, boolean fullFlag, boolean taxFlag) {
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(signFileByte);
            ASN1StreamParser asn1StreamParser = new ASN1StreamParser(inputStream);
            ASN1Encodable asn1Encodable = asn1StreamParser.readObject();
            ASN1Sequence asn1Sequence = (ASN1Sequence) asn1Encodable.toASN1Primitive();
            if (asn1Sequence.getObjectAt(0) instanceof ASN1ObjectIdentifier) {
                // 是标准数字签名值
                return checkStandardSignValue(asn1Sequence, signFileHash, fullFlag, taxFlag);
            }
            // 原本是非标准签章(直接获取证书并验证证书是否一致)
            ASN1Sequence sealInfoSeq = (ASN1Sequence) asn1Sequence.getObjectAt(0);
            DEROctetString cerStr = (DEROctetString) asn1Sequence.getObjectAt(1);
            // The certificate is read, and the optional tax-issuer check run, before the hash
            // comparison, so a bad certificate is reported ahead of a hash mismatch.
            Map<String, Object> certMap = checkCertIsTrue(cerStr.getOctets(), fullFlag, taxFlag);
            // Item 3 of the seal info holds the hash of Signature.xml; its raw bits are Base64
            // encoded and compared with the digest computed from the archive.
            DERBitString hashDer = (DERBitString) sealInfoSeq.getObjectAt(3);
            String originalHash = Base64Util.base64encoder(hashDer.getBytes());
            if (!originalHash.equals(signFileHash)) {
                LOGGER.error(ErrorCodeConstant.HASH_NOT_CORRECT.toString());
                throw new KDException(ErrorCodeConstant.HASH_NOT_CORRECT);
            }
            // 用证书公钥验证签名值
            DERBitString signDer = (DERBitString) asn1Sequence.getObjectAt(3);
            // The SM2 signature covers the encoding of the whole seal info sequence. It is checked
            // with the public key from the certificate octets read above.
            if (!SM2Util.verify(Certificate.getInstance(cerStr.getOctets()).getSubjectPublicKeyInfo().getEncoded(),
                    sealInfoSeq.getEncoded(), signDer.getBytes())) {
                LOGGER.error(ErrorCodeConstant.SIGN_NOT_CORRECT.toString());
                throw new KDException(ErrorCodeConstant.SIGN_NOT_CORRECT);
            }
            return certMap;
        } catch (KDException e) {
            throw e;
        } catch (Exception e) {
            LOGGER.error(ErrorCodeConstant.CHECK_SIGN_ERROR.toString(), e);
            throw new KDException(e, ErrorCodeConstant.CHECK_SIGN_ERROR);
        }
    }

    /**
     * Walks from ContentInfo to SignedData and takes the first SignerInfo in item 4. From that
     * signer's tagged signed attributes it reads the first value of the third attribute and
     * compares it with the Signature.xml digest.
     */
    private static Map<String, Object> checkStandardSignValue(ASN1Sequence asn1Sequence, String signFileHash, boolean fullFlag, boolean taxFlag) throws Exception {
        DLSequence signedDataSeq = (DLSequence) DLTaggedObjectUtils.getObject((DLTaggedObject) asn1Sequence.getObjectAt(1));
        DLSequence signerInfoSeq = (DLSequence) ((DLSet) signedDataSeq.getObjectAt(4)).getObjectAt(0);
        DLSequence hashDataSeq = (DLSequence) DLTaggedObjectUtils.getObject((DLTaggedObject) signerInfoSeq.getObjectAt(3));
        DLSet hashDataSet = (DLSet) ((DLSequence) hashDataSeq.getObjectAt(2)).getObjectAt(1);
        byte[] hashDataBytes = ((DEROctetString) hashDataSet.getObjectAt(0)).getOctets();
        String hashDataBase64 = Base64Util.base64encoder(hashDataBytes);
        if (!hashDataBase64.equals(signFileHash)) {
            throw new KDException(new ErrorCode(OfdErrorType.HASH_NOT_CORRECT.errcode, OfdErrorType.HASH_NOT_CORRECT.getDescription()));
        }
        // 用签名证书验证签名值
        CMSSignedData signedData = new CMSSignedData(asn1Sequence.getEncoded());
        SignerInformation signer = signedData.getSignerInfos().getSigners().iterator().next();
        X509CertificateHolder cert = (X509CertificateHolder) signedData.getCertificates().getMatches(signer.getSID()).iterator().next();
        if (!SM2Util.verify(cert.getSubjectPublicKeyInfo().getEncoded(), signer.getEncodedSignedAttributes(), signer.getSignature())) {
            LOGGER.error(ErrorCodeConstant.SIGN_NOT_CORRECT.toString());
            throw new KDException(ErrorCodeConstant.SIGN_NOT_CORRECT);
        }
        // The tax-issuer check runs on the full certificate encoding and its result is dropped, so
        // this branch always returns an empty map whatever fullFlag says.
        if (taxFlag) {
            checkCertIsTrue(cert.getEncoded(), false, true);
        }
        return new HashMap<>();// 没有证书信息
    }

    /**
     * Reads the input as an X.509 certificate. Item 0 is the TBSCertificate, in which items 3, 4
     * and 5 are issuer, validity and subject, and item 7 holds the tagged extensions. Returns null
     * when the TBSCertificate has fewer than seven items.
     */
    private static Map<String, Object> getCertInfo(byte[] signFileByte, boolean fullFlag) throws IOException, ParseException {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(signFileByte);
        ASN1StreamParser asn1StreamParser = new ASN1StreamParser(inputStream);
        ASN1Encodable asn1Encodable = asn1StreamParser.readObject();
        ASN1Sequence asn1Sequence = (ASN1Sequence) asn1Encodable.toASN1Primitive();
        ASN1Sequence certSeq = (ASN1Sequence) asn1Sequence.getObjectAt(0);
        if (certSeq.size() < 7) {
            return null;
        }
        ASN1Sequence extSeq = (ASN1Sequence) DLTaggedObjectUtils.getObject((ASN1TaggedObject) certSeq.getObjectAt(7));
        String issuedStr = null;
        if (extSeq != null) {
            ASN1Sequence issuedSeq = null;
            // Extension lists with 18 or 13 entries are first tried at a fixed position (4 or 2).
            // Otherwise, or when that entry does not match ISSUED_IDENTIFIES, every extension is
            // scanned by its identifier string.
            if (extSeq.size() == 18) {
                issuedSeq = (ASN1Sequence) extSeq.getObjectAt(4);
            } else if (extSeq.size() == 13) {
                issuedSeq = (ASN1Sequence) extSeq.getObjectAt(2);
            }
            if (issuedSeq == null || !OfdConstants.ISSUED_IDENTIFIES.equals(issuedSeq.getObjectAt(0))) {
                for (int i = 0; i < extSeq.size(); i++) {
                    String identifiesStr = ((ASN1Sequence) extSeq.getObjectAt(i)).getObjectAt(0).toString();
                    if (OfdConstants.ISSUED_IDENTIFIES.equals(identifiesStr)) {
                        issuedSeq = (ASN1Sequence) extSeq.getObjectAt(i);
                        break;
                    }
                }
            }
            if (issuedSeq != null) {
                // The fingerprint is the hex form of the extension value with the first eight hex
                // characters (four bytes) removed. For example, a 24-byte value gives 48
                // characters, and the last 40 are kept. It stays null when no extension matches.
                issuedStr = HexUtil.encodeHexStr(((ASN1OctetString) issuedSeq.getObjectAt(1)).getOctets()).substring(8);
            }
        }
        Map<String, Object> paramMap = new HashMap<>(8);
        Map<String, String> issuedMap = new HashMap<>(8);
        issuedMap.put("FINGER_PRINT", issuedStr);
        if (fullFlag) {
            // Name parts are taken by RDN position (0, 1, 2), not by attribute type. The C, OU and
            // CN keys hold whatever attributes sit at those positions, or null when the name is
            // shorter.
            ASN1Sequence issuedSeq = (ASN1Sequence) certSeq.getObjectAt(3);
            issuedMap.put("C", getCertInfoStrBySeq(issuedSeq, 0));
            issuedMap.put("OU", getCertInfoStrBySeq(issuedSeq, 1));
            issuedMap.put("CN", getCertInfoStrBySeq(issuedSeq, 2));
            // 证书有效期
            ASN1Sequence validitySeq = (ASN1Sequence) certSeq.getObjectAt(4);
            // Validity times must be UTCTime values; they are stored as epoch milliseconds in
            // string form.
            Date certStartDate = ((ASN1UTCTime) validitySeq.getObjectAt(0)).getDate();
            Date certEndDate = ((ASN1UTCTime) validitySeq.getObjectAt(1)).getDate();
            issuedMap.put("START_TIME", String.valueOf(certStartDate.getTime()));
            issuedMap.put("END_TIME", String.valueOf(certEndDate.getTime()));
            ASN1Sequence useSeq = (ASN1Sequence) certSeq.getObjectAt(5);
            Map<String, String> userMap = new HashMap<>();
            userMap.put("C", getCertInfoStrBySeq(useSeq, 0));
            userMap.put("OU", getCertInfoStrBySeq(useSeq, 1));
            userMap.put("CN", getCertInfoStrBySeq(useSeq, 2));

            // The subject fingerprint always comes from extension 3, with two bytes (four hex
            // characters) removed.
            String userStr = HexUtil.encodeHexStr(((ASN1OctetString) ((ASN1Sequence) extSeq.getObjectAt(3)).getObjectAt(1)).getOctets()).substring(4);
            userMap.put("FINGER_PRINT", userStr);
            paramMap.put("userInfo", userMap);
        }
        paramMap.put("issuedInfo", issuedMap);
        return paramMap;
    }

    /**
     * Read failures are wrapped as SIGN_READ_CERT_ERROR. With taxFlag, the issuer fingerprint must
     * equal TAX_CERT_ID; a certificate without the issuer extension has a null fingerprint and
     * fails this check.
     */
    private static Map<String, Object> checkCertIsTrue(byte[] signFileByte, boolean fullFlag, boolean taxFlag) {
        Map<String, Object> certInfoMap;
        try {
            certInfoMap = getCertInfo(signFileByte, fullFlag);
        } catch (IOException | ParseException e) {
            LOGGER.error(ErrorCodeConstant.SIGN_READ_CERT_ERROR.toString());
            throw new KDException(e, ErrorCodeConstant.SIGN_READ_CERT_ERROR);
        }
        if (taxFlag) {
            Map<String, Object> issuedInfoMap = (Map<String, Object>) certInfoMap.get("issuedInfo");
            String issuedStr = (String) issuedInfoMap.get("FINGER_PRINT");
            if (!OfdConstants.TAX_CERT_ID.equals(issuedStr)) {
                LOGGER.error(ErrorCodeConstant.SIGN_CERT_NOT_CORRECT.toString());
                throw new KDException(ErrorCodeConstant.SIGN_CERT_NOT_CORRECT);
            }
        }
        return certInfoMap;
    }

    /**
     * Returns the toString text of the first attribute value in the RDN at index. Returns null if
     * the sequence is null or too short.
     */
    private static String getCertInfoStrBySeq(ASN1Sequence issuedSeq, int index) {
        String str = null;
        if (issuedSeq != null && issuedSeq.size() > index) {
            str = ((ASN1Sequence) ((ASN1Set) issuedSeq.getObjectAt(index)).getObjectAt(0)).getObjectAt(1).toString();
        }
        return str;
    }
}
