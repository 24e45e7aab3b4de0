/*
 * Checks that checkInvoiceTypeNew maps each listed invoice code to its expected type string, and
 * that an unlisted code, a short code or null gives the empty string.
 */
package kd.imc.rim.file.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class InvoiceConvertUtilv2Test {

    @Test
    void checkInvoiceTypeNewReadsTheTypeFromTheInvoiceCode() {
        String[][] cases = {
            {"044031900111", "1"}, {"144031539110", "1"}, {"011002000113", "2"}, {"031001800204", "3"},
            {"044031900106", "5"}, {"044031900112", "15"}, {"144001920011", "12"}, {"3100153130", "4"},
            {"3100153320", "3"}, {"044031900199", ""}, {"12345678", ""}, {null, ""}};
        for (String[] c : cases) {
            // The code is passed as the assertion message, so a failing case names its input; the
            // second argument is the same for every case.
            assertEquals(c[1], InvoiceConvertUtilv2.checkInvoiceTypeNew(c[0], "12345678"), c[0]);
        }
    }
}
