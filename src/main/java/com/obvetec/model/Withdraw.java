/*
 * Holds one withdrawal record: an int id and amount, plus status, payment method, payment date,
 * register, security code and customer name and email, all kept as strings. The constructor fills
 * only these twelve core fields, while the per-method payout details stay null until some code
 * assigns them directly. Every field is public, so the getters and setters are just one of two
 * ways to reach the same state.
 */
package com.obvetec.model;

public class Withdraw {
    /**
     * Amount is a plain int with no currency field of its own, so it holds no fractional part.
     */
    public int id, amount;
    /**
     * Nothing here parses or checks these strings, and each ...Str field is stored independently
     * of its partner.
     */
    public String withdrawalStatus, paymentMethod, paymentDate, register, registerStr,
            securityCode,securityCodeStr, custerFirstName, customerLastName, customerEmail;
    /**
     * Payout details are grouped by prefix for each payment method (webMoney_, bankTransfer_,
     * paypal_, bankWire_, skrill_, nettler_). The class never ties a group to paymentMethod, so
     * the code that assigns these fields decides which group is filled.
     */
    public String webMoney_wmid, webMoney_ownerName, webMoney_additionalInformation, webMoney_wmz,
            bankTransfer_bankName, bankTransfer_beneficiaryName, bankTransfer_accountNumber, bankTransfer_additionalInformation, bankTransfer_cardNumber,
            paypal_ownerName, paypal_additionalInformation, paypal_paypalAccount,
            bankWire_beneficiaryName, bankWire_accountNumber, bankWire_bankName, bankWire_bankAddress, bankWire_Swift, bankWire_IBAN, bankWire_phoneNumber, bankWire_additionalInformation,
            skrill_additionalInformation, skrill_skrillAccount, skrill_ownerName,
            nettler_additionalInformation, nettler_nettlerAccount, nettler_ownerName;

    /**
     * Copies each argument into the field of the same name, with no null or range checks; the
     * payout-detail fields are not parameters and start as null.
     */
    public Withdraw(int id,int amount,String withdrawalStatus,String paymentMethod,String paymentDate,String register,String registerStr,String securityCode,String securityCodeStr,String custerFirstName,String customerLastName,String customerEmail) {
        this.id = id;
        this.amount=amount;
        this.withdrawalStatus=withdrawalStatus;
        this.paymentMethod=paymentMethod;
        this.paymentDate=paymentDate;
        this.register=register;
        this.registerStr=registerStr;
        this.securityCode=securityCode;
        this.securityCodeStr=securityCodeStr;
        this.custerFirstName=custerFirstName;
        this.customerLastName=customerLastName;
        this.customerEmail=customerEmail;
    }

    /**
     * The getters and setters below cover only the twelve constructor fields; the payout-detail
     * fields are read and written only through direct field access.
     */
    public int getAmount() {
        return amount;
    }

    public String getCusterFirstName() {
        return custerFirstName;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public String getCustomerLastName() {
        return customerLastName;
    }

    public int getId() {
        return id;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getRegister() {
        return register;
    }

    public String getRegisterStr() {
        return registerStr;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public String getSecurityCodeStr() {
        return securityCodeStr;
    }

    public String getWithdrawalStatus() {
        return withdrawalStatus;
    }

    /**
     * Setters overwrite the value without validation, exactly as assigning the public field would.
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setCusterFirstName(String custerFirstName) {
        this.custerFirstName = custerFirstName;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public void setCustomerLastName(String customerLastName) {
        this.customerLastName = customerLastName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setRegister(String register) {
        this.register = register;
    }

    public void setRegisterStr(String registerStr) {
        this.registerStr = registerStr;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }

    public void setSecurityCodeStr(String securityCodeStr) {
        this.securityCodeStr = securityCodeStr;
    }

    public void setWithdrawalStatus(String withdrawalStatus) {
        this.withdrawalStatus = withdrawalStatus;
    }
}
