import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import kd.imc.aws.ofd.util.ofd.OfdUtil;

/**
 * Reads an OFD invoice: prints the invoice data and the signature check, writes the PDF and PNG beside the file.
 * Run after the build: java -cp target/classes:$(cat target/cp.txt) examples/ReadOfdInvoice.java invoice.ofd
 */
public class ReadOfdInvoice {

    public static void main(String[] args) throws Exception {
        Path ofd = Paths.get(args[0]);
        byte[] bytes = Files.readAllBytes(ofd);
        System.out.println("invoice: " + OfdUtil.getInvoiceJSON(bytes));
        try {
            System.out.println("signature valid: " + OfdUtil.verifySign(bytes));
        } catch (RuntimeException e) {
            System.out.println("signature check failed: " + e.getMessage());
        }
        String base = ofd.toString().replaceFirst("(?i)\\.ofd$", "");
        Files.write(Paths.get(base + ".pdf"), OfdUtil.convertToPdf(bytes));
        Files.write(Paths.get(base + ".png"), OfdUtil.convertToPng(bytes));
        System.out.println("wrote " + base + ".pdf and " + base + ".png");
    }
}
