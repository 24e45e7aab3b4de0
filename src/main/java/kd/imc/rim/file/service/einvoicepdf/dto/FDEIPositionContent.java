/*
 * Mutable holder that gathers template positions and related drawing inputs so they can be passed
 * around as one object. It holds flat position lists, nested lists of position groups, a
 * page-number position, an image with its location string and a SpecialTypeEnum value. It has only
 * the default constructor, so every list starts null, pageNumber starts at 0, and callers must set
 * each part before reading it. No check ties the nested lists to currentPageSizeList or
 * pageNumber, so keeping their sizes consistent is up to the code that fills them.
 */
package kd.imc.rim.file.service.einvoicepdf.dto;

import com.lowagie.text.Image;

import java.util.List;

import kd.imc.rim.file.service.einvoicepdf.enums.SpecialTypeEnum;

public class FDEIPositionContent {


    /**
     * This field and the next four have package access, so classes in this package can read or
     * replace them directly without going through the setters.
     */
    List<PDFTemplatePosition> jjzPositionList;

    List<PDFTemplatePosition> titlePositionList;

    List<PDFTemplatePosition> drawerPositionList;

    PDFTemplatePosition pageNoPosition;

    List<PDFTemplatePosition> basicPositionList;

    //当前页数
    private int pageNumber;

    /**
     * Plain list of Integer values with no bound or length check against the nested position lists
     * below.
     */
    private List<Integer> currentPageSizeList;

    /**
     * Each inner list is one group of positions. The outer list keeps the order the caller builds
     * it in, and nothing here enforces a size.
     */
    private List<List<PDFTemplatePosition>> detailPositionList;

    private List<List<PDFTemplatePosition>> subMoneyPositionList;

    private List<PDFTemplatePosition> lastPositionList;

    private List<List<PDFTemplatePosition>> specialPositionList;

    /**
     * Kept as a raw string that this class never parses, so its format is whatever the code
     * reading it expects.
     */
    private String ewmLocation;

    /**
     * Held by reference as a com.lowagie Image. It is set separately from ewmLocation, so either
     * may be null while the other is set.
     */
    private Image ewmImage;

    private SpecialTypeEnum specialType;

    public List<PDFTemplatePosition> getJjzPositionList() {
        return jjzPositionList;
    }

    public void setJjzPositionList(List<PDFTemplatePosition> jjzPositionList) {
        this.jjzPositionList = jjzPositionList;
    }

    public List<PDFTemplatePosition> getTitlePositionList() {
        return titlePositionList;
    }

    public void setTitlePositionList(List<PDFTemplatePosition> titlePositionList) {
        this.titlePositionList = titlePositionList;
    }

    public List<PDFTemplatePosition> getDrawerPositionList() {
        return drawerPositionList;
    }

    public void setDrawerPositionList(List<PDFTemplatePosition> drawerPositionList) {
        this.drawerPositionList = drawerPositionList;
    }

    public PDFTemplatePosition getPageNoPosition() {
        return pageNoPosition;
    }

    public void setPageNoPosition(PDFTemplatePosition pageNoPosition) {
        this.pageNoPosition = pageNoPosition;
    }

    public List<PDFTemplatePosition> getBasicPositionList() {
        return basicPositionList;
    }

    public void setBasicPositionList(List<PDFTemplatePosition> basicPositionList) {
        this.basicPositionList = basicPositionList;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public List<Integer> getCurrentPageSizeList() {
        return currentPageSizeList;
    }

    public void setCurrentPageSizeList(List<Integer> currentPageSizeList) {
        this.currentPageSizeList = currentPageSizeList;
    }

    public List<List<PDFTemplatePosition>> getDetailPositionList() {
        return detailPositionList;
    }

    public void setDetailPositionList(List<List<PDFTemplatePosition>> detailPositionList) {
        this.detailPositionList = detailPositionList;
    }

    public List<List<PDFTemplatePosition>> getSubMoneyPositionList() {
        return subMoneyPositionList;
    }

    public void setSubMoneyPositionList(List<List<PDFTemplatePosition>> subMoneyPositionList) {
        this.subMoneyPositionList = subMoneyPositionList;
    }

    public Image getEwmImage() {
        return ewmImage;
    }

    public void setEwmImage(Image ewmImage) {
        this.ewmImage = ewmImage;
    }

    public SpecialTypeEnum getSpecialType() {
        return specialType;
    }

    public void setSpecialType(SpecialTypeEnum specialType) {
        this.specialType = specialType;
    }

    public List<PDFTemplatePosition> getLastPositionList() {
        return lastPositionList;
    }

    public void setLastPositionList(List<PDFTemplatePosition> lastPositionList) {
        this.lastPositionList = lastPositionList;
    }

    public List<List<PDFTemplatePosition>> getSpecialPositionList() {
        return specialPositionList;
    }

    public void setSpecialPositionList(List<List<PDFTemplatePosition>> specialPositionList) {
        this.specialPositionList = specialPositionList;
    }

    public String getEwmLocation() {
        return ewmLocation;
    }

    public void setEwmLocation(String ewmLocation) {
        this.ewmLocation = ewmLocation;
    }
}
