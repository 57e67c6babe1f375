/*
 * Carries one check payment's fields from the screen to HttpConnectivity. HttpConnectivity writes
 * each getter's value as an XML attribute and appends getTextMode to the request URL. The class
 * has plain getters and setters and does no parsing or checking.
 */
package app.defender.mobilapp.pojo;

import java.io.Serializable;

/**
 * One check payment as CheckForm reads it from the screen; textMode holds the test mode flag as
 * "true" or "false".
 */
public class CheckFormPojo implements Serializable {
    private String serviceOrder;
    /**
     * Held as a double, so HttpConnectivity sends it through String.valueOf: 12.5 goes out as
     * "12.5", not "12.50".
     */
    private double amount;
    private String routingNumber;
    private String accountNumber;
    private String checkNumber;
    private String email;
    /**
     * HttpConnectivity uses this value twice: as the last segment of the check URL and as the
     * TestMode attribute.
     */
    private String textMode;

    public String getServiceOrder() {
        return serviceOrder;
    }
    public void setServiceOrder(String serviceOrder) {
        this.serviceOrder = serviceOrder;
    }
    public double getAmount() {
        return amount;
    }
    public void setAmount(double amount) {
        this.amount = amount;
    }
    public String getRoutingNumber() {
        return routingNumber;
    }
    public void setRoutingNumber(String routingNumber) {
        this.routingNumber = routingNumber;
    }
    public String getAccountNumber() {
        return accountNumber;
    }
    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }
    public String getCheckNumber() {
        return checkNumber;
    }
    public void setCheckNumber(String checkNumber) {
        this.checkNumber = checkNumber;
    }
    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public String getTextMode() {
        return textMode;
    }
    public void setTextMode(String textMode) {
        this.textMode = textMode;
    }
}
