/*
 * Jackson-mapped bean for a broker entry with name, image and several link fields plus an isBroker
 * flag; the no-argument constructor lets Jackson create it before calling the setters.
 */
package com.obvetec.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonSetter;

public class FarsiBroker {
    private String name, image, openAccount, regGuide, moveAccount, moveAccountPDF;
    private boolean isBroker;
    public FarsiBroker() {}
    public String getName() {return name;}

    public String getImage() {return image;}

    public String getOpenAccount() {return openAccount;}
    public String getRegGuide() {return regGuide;}
    public String getMoveAccount() {return moveAccount;}
    public String getMoveAccountPDF() {return moveAccountPDF;}
    /**
     * Jackson would name a boolean getter isBroker() as property "broker"; this and the annotation
     * on setBroker keep the JSON name "isBroker" for both reading and writing.
     */
    @JsonGetter("isBroker")
    public boolean isBroker() {return isBroker;}

    public void setImage(String image) {this.image = image;}

    public void setMoveAccount(String moveAccount) {this.moveAccount = moveAccount;}

    public void setMoveAccountPDF(String moveAccountPDF) {this.moveAccountPDF = moveAccountPDF;}

    public void setName(String name) {this.name = name;}

    public void setOpenAccount(String openAccount) {this.openAccount = openAccount;}

    public void setRegGuide(String regGuide) {this.regGuide = regGuide;}

    @JsonSetter("isBroker")
    public void setBroker(boolean broker) {isBroker = broker;}

    /**
     * Sets all seven fields positionally, in the order name, image, openAccount, regGuide,
     * moveAccount, moveAccountPDF, isBroker.
     */
    public FarsiBroker(String name, String image, String openAccount, String regGuide, String moveAccount, String moveAccountPDF, boolean isBroker){
        this.name = name;
        this.image = image;
        this.openAccount = openAccount;
        this.regGuide = regGuide;
        this.moveAccount = moveAccount;
        this.moveAccountPDF = moveAccountPDF;
        this.isBroker = isBroker;
    }
}
