/*
 * Carries four text values for an HTML form: line of business, invoice, amount and user id.
 * buildLayout receives it, though none of the shown forms reads it.
 */
package app.defender.mobileswipe.formdata;

public class HtmlFormData
{
	/**
	 * Holds the html form's line of business, invoice, amount and user id values.
	 */

	private String htmlLoB;
	private String htmlInvoice;
	/**
	 * The amount stays as text here and is never parsed.
	 */
	private String htmlAmountString;
	private String htmlUserId;

	public String getHtmlLoB() {
		return htmlLoB;
	}
	public void setHtmlLoB(String htmlLoB) {
		this.htmlLoB = htmlLoB;
	}
	public String getHtmlInvoice() {
		return htmlInvoice;
	}
	public void setHtmlInvoice(String htmlInvoice) {
		this.htmlInvoice = htmlInvoice;
	}
	public String getHtmlAmountString() {
		return htmlAmountString;
	}
	public void setHtmlAmountString(String htmlAmountString) {
		this.htmlAmountString = htmlAmountString;
	}
	public String getHtmlUserId() {
		return htmlUserId;
	}
	public void setHtmlUserId(String htmlUserId) {
		this.htmlUserId = htmlUserId;
	}

}
