package kd.imc.rim.file.pdfanalysis.model;

/**
 * 票据位置
 */
public class ReceiptPosition {
}
