/*
 * Collects pages, templates, images, tags, custom data, attachments and seal settings through
 * chained calls, and writes nothing until build. build turns the collected state into zip entries
 * in a fixed order: OFD.xml, the pages and their template, Document.xml, resources, attachment and
 * tags. Only then, when a seal was asked for, does it hash the page and attachment entries into a
 * signature. The static helpers make SM2 keys, certificates, SES and PKCS#7 signatures, and edit
 * or re-zip an OFD that already exists, such as replacing text or flipping a signature bit.
 */
package kd.imc.testutil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.imc.rim.file.utils.CompressHelper;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.encoders.Hex;

/**
 * Builds small OFD invoice files (zip) for tests: pages of text, paths and images, a template page, an invoice
 * attachment, custom tags, OFD.xml custom data and an SM2 seal (SES structure) over the page entries.
 */
public class OfdBuilder {

    /** The key id of the tax authority's seal certificates, as OfdSignUtil compares it. */
    public static final String TAX_KEY_ID = "b8b09a6007ea05b7b0b7e7cb42763129971576b3";

    /**
     * The zip entry of the seal's signed value; seal writes it and changeSignature flips a bit in
     * it, so both must use this path.
     */
    private static final String SIGNED_VALUE = "Doc_0/Signs/Sign_0/SignedValue.dat";

    private static final String NS = "xmlns:ofd=\"http://www.ofdspec.org/2016\"";

    /**
     * One StringBuilder per page holding that page's object XML; the last is the page new objects
     * go to.
     */
    private final List<StringBuilder> pages = new ArrayList<>();

    /**
     * Tag path to object ID, in insertion order so CustomTag.xml lists the tags as they were
     * added.
     */
    private final Map<String, String> tags = new LinkedHashMap<>();

    private final Map<String, String> customData = new LinkedHashMap<>();

    /**
     * Resource ID to PNG bytes; each entry becomes a MultiMedia and a file under Doc_0/Res.
     */
    private final Map<String, byte[]> media = new LinkedHashMap<>();

    private String attachmentName;

    private String attachmentXml;

    /**
     * Null means unsealed; any other value makes build add Signatures and a signed value.
     */
    private String sealKeyId;

    private boolean standardSeal;

    /**
     * The default CheckMethod written on the References; checkMethod overrides only this name, not
     * the SM3 hashing.
     */
    private String checkMethod = "1.2.156.10197.1.401";

    /**
     * When set, the seal carries this OFD as its picture and Signature.xml gets a StampAnnot.
     */
    private byte[] stampOfd;

    private StringBuilder template;

    private int templateId;

    /**
     * Object IDs count up from 10 and also become MaxUnitID; the font uses ID 1 and page layers
     * use i + 2.
     */
    private int nextId = 10;

    /**
     * Later text, line, path and image calls go to this new page.
     */
    public OfdBuilder page() {
        pages.add(new StringBuilder());
        return this;
    }

    /** A text at x, y (mm, top left of its box), 3 mm high, 3 mm a Chinese character and 1.5 mm an ASCII one. */
    public OfdBuilder text(double x, double y, String text) {
        return taggedText(null, x, y, text);
    }

    /** A text that the custom tags file names under {@code tag}; a tag "Buyer/BuyerName" nests in a group. */
    public OfdBuilder taggedText(String tag, double x, double y, String text) {
        // An ID is taken even for untagged text, so tagged and untagged objects never share one.
        int id = nextId++;
        if (tag != null) {
            tags.put(tag, String.valueOf(id));
        }
        // The box is 4 mm high with the baseline at 3 mm. Its width is 3 mm per non-ASCII char and
        // 1.5 mm per ASCII one, so "发票号码ABC" is 4 × 3 + 3 × 1.5 = 16.5 mm wide.
        current().append(String.format("<ofd:TextObject ID=\"%d\" Boundary=\"%s %s %s 4\" Font=\"1\" Size=\"3\">"
                + "<ofd:FillColor Value=\"0 0 0\"/><ofd:TextCode X=\"0\" Y=\"3\">%s</ofd:TextCode></ofd:TextObject>",
            id, x, y, text.chars().mapToDouble(c -> c < 128 ? 1.5 : 3).sum(), text));
        return this;
    }

    /** A horizontal line from x1 to x2 at y (mm). */
    public OfdBuilder line(double x1, double x2, double y) {
        // The box starts at (x1, y) and is 1 mm high. The stroke runs at 0.5 mm inside it, so
        // line(20, 100, 40) gives Boundary "20.0 40.0 80.0 1" and data "M 0 0.5 L 80.0 0.5".
        current().append(String.format("<ofd:PathObject ID=\"%d\" Boundary=\"%s %s %s 1\" LineWidth=\"0.5\">"
                + "<ofd:StrokeColor Value=\"128 0 0\"/><ofd:AbbreviatedData>M 0 0.5 L %s 0.5</ofd:AbbreviatedData>"
                + "</ofd:PathObject>", nextId++, x1, y, x2 - x1, x2 - x1));
        return this;
    }

    /** A path of OFD AbbreviatedData (mm from the page's top left), dark red, filled red when {@code fill}. */
    public OfdBuilder path(String data, boolean fill) {
        // The box covers the whole 210 by 140 page from its origin, so path data is in page
        // millimetres. Fill="true" is written only when fill is true.
        current().append(String.format("<ofd:PathObject ID=\"%d\" Boundary=\"0 0 210 140\" LineWidth=\"0.5\"%s>"
                + "<ofd:StrokeColor Value=\"128 0 0\"/><ofd:FillColor Value=\"255 0 0\"/><ofd:AbbreviatedData>%s"
                + "</ofd:AbbreviatedData></ofd:PathObject>", nextId++, fill ? " Fill=\"true\"" : "", data));
        return this;
    }

    /** A template page holding a text; the first page names it. */
    public OfdBuilder template(double x, double y, String text) {
        // Builds the template as an ordinary page, then takes it back out of pages so it is never
        // listed as a page.
        page().text(x, y, text);
        template = pages.remove(pages.size() - 1);
        // Taken after the text's ID, so the template's page ID differs from every object ID in it.
        templateId = nextId++;
        return this;
    }

    /** A PNG image in the box x, y, w, h (mm). */
    public OfdBuilder image(double x, double y, double w, double h, byte[] png) {
        int id = nextId++;
        media.put(String.valueOf(id), png);
        // Uses two IDs: the first names the MultiMedia resource and the second the ImageObject.
        // The CTM scales the unit image to w by h.
        current().append(String.format("<ofd:ImageObject ID=\"%d\" Boundary=\"%s %s %s %s\" CTM=\"%s 0 0 %s 0 0\" "
            + "ResourceID=\"%d\"/>", nextId++, x, y, w, h, w, h, id));
        return this;
    }

    public OfdBuilder attachment(String fileName, String xml) {
        attachmentName = fileName;
        attachmentXml = xml;
        return this;
    }

    /** A DocInfo/CustomData of OFD.xml. */
    public OfdBuilder customData(String name, String value) {
        customData.put(name, value);
        return this;
    }

    /** Seals like {@link #seal}, the seal's picture the OFD {@code sealOfd}, stamped at (150, 100) 40 mm square. */
    public OfdBuilder stamp(byte[] sealOfd) {
        stampOfd = sealOfd;
        // A stamp always seals with TAX_KEY_ID; a later seal call would replace that key id.
        return seal(TAX_KEY_ID);
    }

    /** Seals the page entries with a certificate whose authority key id is {@code keyId} (hex; "": no extensions). */
    public OfdBuilder seal(String keyId) {
        sealKeyId = keyId;
        return this;
    }

    /** Seals like {@link #seal} with a standard signature: a detached PKCS#7 SignedData over Signature.xml. */
    public OfdBuilder standardSeal(String keyId) {
        standardSeal = true;
        // A seal call made later keeps standardSeal true and changes only the key id.
        return seal(keyId);
    }

    /** The CheckMethod the seal's References name (the CheckValues stay SM3). */
    public OfdBuilder checkMethod(String method) {
        checkMethod = method;
        return this;
    }

    /**
     * Entries keep insertion order, and the zip is written in that order.
     */
    public byte[] build() {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        StringBuilder datas = new StringBuilder();
        customData.forEach((name, value) -> datas.append("<ofd:CustomData Name=\"").append(name).append("\">")
            .append(value).append("</ofd:CustomData>"));
        // The Signatures reference is written only when a seal was asked for, and matches the
        // entries seal adds at the end.
        put(entries, "OFD.xml", "<ofd:OFD " + NS + " DocType=\"OFD\" Version=\"1.0\"><ofd:DocBody><ofd:DocInfo><ofd:DocID>test</ofd:DocID>"
            + (datas.length() > 0 ? "<ofd:CustomDatas>" + datas + "</ofd:CustomDatas>" : "") + "</ofd:DocInfo>"
            + "<ofd:DocRoot>Doc_0/Document.xml</ofd:DocRoot>"
            + (sealKeyId != null ? "<ofd:Signatures>Doc_0/Signs/Signatures.xml</ofd:Signatures>" : "")
            + "</ofd:DocBody></ofd:OFD>");
        StringBuilder pageList = new StringBuilder();
        // Page IDs count from 1 and entries from Page_0. Only the first page names the template,
        // and each layer gets ID i + 2.
        for (int i = 0; i < pages.size(); i++) {
            pageList.append("<ofd:Page ID=\"").append(i + 1).append("\" BaseLoc=\"Pages/Page_").append(i)
                .append("/Content.xml\"/>");
            put(entries, "Doc_0/Pages/Page_" + i + "/Content.xml", "<ofd:Page " + NS + ">"
                + (i == 0 && template != null ? "<ofd:Template TemplateID=\"" + templateId + "\"/>" : "")
                + "<ofd:Content>"
                + "<ofd:Layer ID=\"" + (i + 2) + "\">" + pages.get(i) + "</ofd:Layer></ofd:Content></ofd:Page>");
        }
        if (template != null) {
            put(entries, "Doc_0/Tpls/Tpl_0/Content.xml", "<ofd:Page " + NS + "><ofd:Content><ofd:Layer ID=\"" + nextId
                + "\">" + template + "</ofd:Layer></ofd:Content></ofd:Page>");
        }
        // MaxUnitID is nextId after every object has taken its ID. DocumentRes is named only when
        // there are images, so an OFD without images has none.
        put(entries, "Doc_0/Document.xml", "<ofd:Document " + NS + "><ofd:CommonData><ofd:MaxUnitID>" + nextId
            + "</ofd:MaxUnitID><ofd:PageArea><ofd:PhysicalBox>0 0 210 140</ofd:PhysicalBox></ofd:PageArea>"
            + "<ofd:PublicRes>PublicRes.xml</ofd:PublicRes>"
            + (media.isEmpty() ? "" : "<ofd:DocumentRes>DocumentRes.xml</ofd:DocumentRes>")
            + (template != null ? "<ofd:TemplatePage ID=\"" + templateId + "\" BaseLoc=\"Tpls/Tpl_0/Content.xml\"/>"
                : "")
            + "</ofd:CommonData>"
            + "<ofd:Pages>" + pageList + "</ofd:Pages>"
            + (attachmentName != null ? "<ofd:Attachments>Attachs/Attachments.xml</ofd:Attachments>" : "")
            + (tags.isEmpty() ? "" : "<ofd:CustomTags>Tags/CustomTags.xml</ofd:CustomTags>") + "</ofd:Document>");
        put(entries, "Doc_0/PublicRes.xml", "<ofd:Res " + NS + " BaseLoc=\"Res\"><ofd:Fonts>"
            + "<ofd:Font ID=\"1\" FontName=\"宋体\" FamilyName=\"宋体\"/></ofd:Fonts></ofd:Res>");
        if (!media.isEmpty()) {
            StringBuilder multiMedias = new StringBuilder();
            media.forEach((id, png) -> {
                multiMedias.append("<ofd:MultiMedia ID=\"").append(id).append("\" Type=\"Image\" Format=\"PNG\">")
                    .append("<ofd:MediaFile>image_").append(id).append(".png</ofd:MediaFile></ofd:MultiMedia>");
                entries.put("Doc_0/Res/image_" + id + ".png", png);
            });
            put(entries, "Doc_0/DocumentRes.xml", "<ofd:Res " + NS + " BaseLoc=\"Res\"><ofd:MultiMedias>"
                + multiMedias + "</ofd:MultiMedias></ofd:Res>");
        }
        if (attachmentName != null) {
            put(entries, "Doc_0/Attachs/Attachments.xml", "<ofd:Attachments " + NS + "><ofd:Attachment ID=\"1\" "
                + "Name=\"invoice\"><ofd:FileLoc>" + attachmentName + "</ofd:FileLoc></ofd:Attachment></ofd:Attachments>");
            put(entries, "Doc_0/Attachs/" + attachmentName, attachmentXml);
        }
        // CustomTag.xml wraps each object reference in one element per part of its tag path.
        if (!tags.isEmpty()) {
            put(entries, "Doc_0/Tags/CustomTags.xml", "<ofd:CustomTags " + NS + "><ofd:CustomTag NameSpace=\"fp\">"
                + "<ofd:FileLoc>CustomTag.xml</ofd:FileLoc></ofd:CustomTag></ofd:CustomTags>");
            StringBuilder tagXml = new StringBuilder("<fp:eInvoice " + NS + " xmlns:fp=\"http://www.edrm.org.cn/schema/e-invoice/2019\">");
            tags.forEach((tag, id) -> {
                // "Buyer/BuyerName" with ID 12 becomes <fp:Buyer><fp:BuyerName> around an
                // ObjectRef of 12, closed in reverse order. PageRef is always 1.
                String[] names = tag.split("/");
                for (String name : names) {
                    tagXml.append("<fp:").append(name).append('>');
                }
                tagXml.append("<ofd:ObjectRef PageRef=\"1\">").append(id).append("</ofd:ObjectRef>");
                for (int i = names.length - 1; i >= 0; i--) {
                    tagXml.append("</fp:").append(names[i]).append('>');
                }
            });
            put(entries, "Doc_0/Tags/CustomTag.xml", tagXml + "</fp:eInvoice>");
        }
        // Sealing comes last so every page and attachment entry already exists and is hashed in
        // its final form.
        if (sealKeyId != null) {
            seal(entries);
        }
        return zip(entries);
    }

    /**
     * Text or shapes added before any page() call land on a page created here, so that call is
     * optional for one-page OFDs.
     */
    private StringBuilder current() {
        if (pages.isEmpty()) {
            page();
        }
        return pages.get(pages.size() - 1);
    }

    private void seal(Map<String, byte[]> entries) {
        StringBuilder references = new StringBuilder();
        for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
            // Only page and attachment entries are hashed. OFD.xml, Document.xml, resources and
            // tags are not covered by the seal.
            if (entry.getKey().startsWith("Doc_0/Pages/") || entry.getKey().startsWith("Doc_0/Attachs/")) {
                // Each CheckValue is the Base64 SM3 of the entry's bytes as stored, XML
                // declaration included.
                references.append("<ofd:Reference FileRef=\"/").append(entry.getKey()).append("\"><ofd:CheckValue>")
                    .append(Base64.getEncoder().encodeToString(sm3(entry.getValue())))
                    .append("</ofd:CheckValue></ofd:Reference>");
            }
        }
        put(entries, "Doc_0/Signs/Signatures.xml", "<ofd:Signatures " + NS + "><ofd:MaxSignId>1</ofd:MaxSignId>"
            + "<ofd:Signature ID=\"1\" BaseLoc=\"/Doc_0/Signs/Sign_0/Signature.xml\"/></ofd:Signatures>");
        put(entries, "Doc_0/Signs/Sign_0/Signature.xml", "<ofd:Signature " + NS + "><ofd:SignedInfo>"
            + "<ofd:References CheckMethod=\"" + checkMethod + "\">" + references + "</ofd:References>"
            + (stampOfd != null ? "<ofd:StampAnnot ID=\"1\" PageRef=\"1\" Boundary=\"150 100 40 40\"/>" : "")
            + "</ofd:SignedInfo>"
            + "<ofd:SignedValue>/Doc_0/Signs/Sign_0/SignedValue.dat</ofd:SignedValue></ofd:Signature>");
        // Read back after put, so the signature covers exactly the bytes stored in the zip,
        // declaration included.
        byte[] signature = entries.get("Doc_0/Signs/Sign_0/Signature.xml");
        // The standard seal signs the Signature.xml bytes in a PKCS#7 structure; otherwise the SES
        // form signs their SM3 hash.
        entries.put(SIGNED_VALUE, standardSeal ? signedData(signature, sealKeyId) : sealValue(sm3(signature), sealKeyId, stampOfd));
    }

    /**
     * The SES signature: SEQ{ SEQ{version, seal, time, BIT STRING hash, property}, OCTET STRING cert, algorithm,
     * BIT STRING signature }, signed with a fresh SM2 key whose certificate names {@code keyId} as authority key id.
     */
    public static byte[] sealValue(byte[] dataHash, String keyId) {
        return sealValue(dataHash, keyId, null);
    }

    /** As above; a {@code sealOfd} makes the seal SEQ{ SEQ{header, id, property, picture SEQ{"ofd", sealOfd}} }. */
    public static byte[] sealValue(byte[] dataHash, String keyId, byte[] sealOfd) {
        try {
            // The key pair is made first; sm2KeyPair registers the BC provider that the signing
            // below needs.
            KeyPair keyPair = sm2KeyPair();
            byte[] cert = certificate(keyPair, keyId);
            ASN1EncodableVector info = new ASN1EncodableVector();
            info.add(new ASN1Integer(4));
            // Without a picture the seal is an empty sequence; with one, the picture is the
            // sequence of "ofd" and the raw OFD bytes.
            info.add(sealOfd == null ? new DERSequence() : new DERSequence(new DERSequence(new ASN1Encodable[] {
                new DERSequence(), new DERIA5String("id"), new DERSequence(),
                new DERSequence(new ASN1Encodable[] {new DERIA5String("ofd"), new DEROctetString(sealOfd)})})));
            info.add(new DERGeneralizedTime(new Date()));
            info.add(new DERBitString(dataHash));
            info.add(new DERIA5String("test"));
            DERSequence toSign = new DERSequence(info);
            Signature signature = Signature.getInstance("SM3withSM2", "BC");
            signature.initSign(keyPair.getPrivate());
            // The signature is over the DER encoding of the sequence, which is also stored
            // unchanged as the first element.
            signature.update(toSign.getEncoded());
            ASN1EncodableVector value = new ASN1EncodableVector();
            value.add(toSign);
            value.add(new DEROctetString(cert));
            value.add(new ASN1ObjectIdentifier("1.2.156.10197.1.501"));
            value.add(new DERBitString(signature.sign()));
            return new DERSequence(value).getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A detached SignedData over {@code content}, SM3withSM2, signed attributes content type, signing time, digest. */
    public static byte[] signedData(byte[] content, String keyId) {
        try {
            KeyPair keyPair = sm2KeyPair();
            X509CertificateHolder cert = new X509CertificateHolder(certificate(keyPair, keyId));
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            // Removing cmsAlgorithmProtect leaves only the default content type, signing time and
            // message digest attributes.
            generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider("BC").build())
                .setSignedAttributeGenerator(parameters -> new DefaultSignedAttributeTableGenerator().getAttributes(parameters)
                    .remove(CMSAttributes.cmsAlgorithmProtect))
                .build(new JcaContentSignerBuilder("SM3withSM2").setProvider("BC").build(keyPair.getPrivate()), cert));
            generator.addCertificate(cert);
            // false leaves the content out, so a check needs Signature.xml from the OFD itself;
            // the result is DER-encoded.
            return generator.generate(new CMSProcessableByteArray(content), false).getEncoded(ASN1Encoding.DER);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static KeyPair sm2KeyPair() throws Exception {
        // Adding a provider whose name is already installed does nothing, so calling this for each
        // seal is harmless.
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", "BC");
        generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        return generator.generateKeyPair();
    }

    /** A v3 certificate: issuer and subject C, OU, CN; extensions BasicConstraints, KeyUsage, AKI, SKI, EKU (none for keyId ""). */
    public static byte[] certificate(KeyPair keyPair, String keyId) throws Exception {
        // Subject and issuer names differ, but the certificate is signed with the subject's own
        // key. The serial comes from nanoTime, and validity runs from one day before now to 365
        // days after.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(
            new X500Name("C=CN,OU=Tax Test CA,CN=Test Seal CA"), BigInteger.valueOf(System.nanoTime()),
            new Date(System.currentTimeMillis() - 86400000L), new Date(System.currentTimeMillis() + 86400000L * 365),
            new X500Name("C=CN,OU=Test Seller,CN=Test Seller Co"), keyPair.getPublic());
        // An empty keyId gives a certificate with no extensions at all, authority key id included.
        if (!keyId.isEmpty()) {
            builder.addExtension(Extension.basicConstraints, false, new BasicConstraints(false));
            builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature));
            // keyId must be hex; its decoded bytes become the authority key id that the tax check
            // compares.
            builder.addExtension(Extension.authorityKeyIdentifier, false, new AuthorityKeyIdentifier(Hex.decode(keyId)));
            // A fixed subject key id, the SM3 of the single byte 1, the same in every certificate.
            builder.addExtension(Extension.subjectKeyIdentifier, false, new SubjectKeyIdentifier(sm3(new byte[] {1})));
            builder.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_emailProtection));
        }
        return builder.build(new JcaContentSignerBuilder("SM3withSM2").setProvider("BC").build(keyPair.getPrivate()))
            .getEncoded();
    }

    /**
     * SM3 gives a 32-byte digest; empty input is allowed.
     */
    public static byte[] sm3(byte[] data) {
        SM3Digest digest = new SM3Digest();
        digest.update(data, 0, data.length);
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);
        return hash;
    }

    /** The OFD with the last byte of its seal's signed value (the signature) changed. */
    public static byte[] changeSignature(byte[] ofd) {
        Map<String, byte[]> entries = CompressHelper.decompress(ofd);
        // Flips the lowest bit of the last byte. The OFD must be sealed, or the lookup of
        // SIGNED_VALUE is null.
        entries.get(SIGNED_VALUE)[entries.get(SIGNED_VALUE).length - 1] ^= 1;
        return zip(entries);
    }

    /** The OFD with {@code from} replaced by {@code to} in one zip entry. */
    public static byte[] replace(byte[] ofd, String entry, String from, String to) {
        Map<String, byte[]> entries = CompressHelper.decompress(ofd);
        // Replaces every occurrence, and an absent text leaves the entry as it was; the entry
        // itself must exist.
        entries.put(entry, new String(entries.get(entry), StandardCharsets.UTF_8).replace(from, to)
            .getBytes(StandardCharsets.UTF_8));
        return zip(entries);
    }

    private static void put(Map<String, byte[]> entries, String name, String xml) {
        // Every XML entry gets this declaration, so the hashes and signatures cover it too.
        entries.put(name, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] zip(Map<String, byte[]> entries) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                // Entries are written in map order with the default compression.
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
