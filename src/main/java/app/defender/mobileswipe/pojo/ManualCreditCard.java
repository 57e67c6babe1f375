/*
 * Holds a keyed-in card's fields as Strings just as entered; nothing here parses or checks them.
 * The expiration month, the year and the combined expirationDate are separate fields.
 */
package app.defender.mobileswipe.pojo;

/**
 * A keyed-in card as ManualEntryNG reads it from the screen; validate sets the expiration date
 * from the month and year.
 */
public class ManualCreditCard {
	/**
	 * Kept as text, unlike CheckFormPojo's double amount, so any conversion to a number is left to
	 * the caller.
	 */
	private String amount;
	private String cardNumber;
	private String serviceOrderNumber;
	private String cvv;
	private String zip;
	private String address;
	private String email;
	private String expMonth;
	private String expYear;
	/**
	 * Not derived from expMonth and expYear here; it stays null until setExpirationDate is called.
	 */
	private String expirationDate;

	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getCardNumber() {
		return cardNumber;
	}
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
	public String getServiceOrderNumber() {
		return serviceOrderNumber;
	}
	/**
	 * The setter that pairs with getServiceOrderNumber has this name, so callers must use
	 * setServiceOrderNumberString.
	 */
	public void setServiceOrderNumberString(String serviceOrderNumber) {
		this.serviceOrderNumber = serviceOrderNumber;
	}
	public String getCvv() {
		return cvv;
	}
	public void setCvv(String cvv) {
		this.cvv = cvv;
	}
	public String getZip() {
		return zip;
	}
	public void setZip(String zip) {
		this.zip = zip;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getExpMonth() {
		return expMonth;
	}
	public void setExpMonth(String expMonth) {
		this.expMonth = expMonth;
	}
	public String getExpYear() {
		return expYear;
	}
	public void setExpYear(String expYear) {
		this.expYear = expYear;
	}
	public String getExpirationDate() {
		return expirationDate;
	}
	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}
}
