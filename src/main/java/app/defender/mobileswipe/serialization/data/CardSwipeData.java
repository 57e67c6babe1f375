package app.defender.mobileswipe.serialization.data;

import android.util.Xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.UUID;

import org.xmlpull.v1.XmlSerializer;

public class CardSwipeData implements Serializable {
	private static final long serialVersionUID = 7400319955294629369L;
	
	private String _eMaskedData;
	private String _encryptionStatus;
	private String _track1Data;
	private String _track2Data;
	private String _track3Data;
	private String _magnePrintStatus;
	private String _magnePrintData;
	private String _deviceSerialNumber;
	private String _sessionId;
	private String _dukptSerialNumber;
	private String _crc;
	private String _formatCode;
	private String _transactionID;
	private String _invoiceNumber;
	private String _amount;
	private String _customerEmailAddress;
	private String _phoneNumber;
	private String _date;
	private String _lineOfBusines;
	private String _cardHolder;
	private String _userId;
	
	public String getUserId() {
		return _userId;
	}
	public void setUserId(String userId) {
		this._userId = userId;
	}
	public String getLineOfBusines() {
		return _lineOfBusines;
	}
	public void setLineOfBusines(String lineOfBusines) {
		this._lineOfBusines = lineOfBusines;
	}
	
	public CardSwipeData(byte[] swipeData) throws Exception {
        int CurrentField = 0;
        int position = 0;
        byte[] FieldData = new byte[200];
        boolean bDone = false;
        
        _transactionID = UUID.randomUUID().toString();
        
        for (byte sData : swipeData) {
        	switch (sData)
	        {
	        case 13:
	            bDone = true;
	            break;
	        case '|':
	            switch (CurrentField)
	            {
	                case 0:
	                    _eMaskedData = new String(FieldData, 0, position);
	                    break;
	                case 1:
	                    if (position != 4)
	                        throw new Exception("Encryption Status must be 4 bytes (2 ASCII)");
	                    _encryptionStatus = new String(FieldData, 0, position);
	                    break;
	                case 2:
	                    _track1Data = new String(FieldData, 0, position);
	                    break;
	                case 3:
	                    _track2Data = new String(FieldData, 0, position);
	                    break;
	                case 4:
	                    _track3Data = new String(FieldData, 0, position);
	                    break;
	                case 5:
	                    if (position != 8)
	                        throw new Exception("MagnePrint Status must be 8 bytes (4 ASCII)");
	                    _magnePrintStatus = new String(FieldData, 0, position);
	                    break;
	                case 6:
	                    if (position != 112)
	                        throw new Exception("MagnePrint Data must be 112 bytes (56 ASCII)");
	                    _magnePrintData = new String(FieldData, 0, position);
	                    break;
	                case 7:
	                    _deviceSerialNumber = new String(FieldData, 0, position);
	                    break;
	                case 8:
	                    if (position != 16)
	                        throw new Exception("Session Id must be 16 bytes (8 ASCII)");
	                    _sessionId = new String(FieldData, 0, position);
	                    break;
	                case 9:
	                    if (position != 20)
	                        throw new Exception("DUKPT Serial Number must be 20 bytes (10 ASCII)");
	                    _dukptSerialNumber = new String(FieldData, 0, position);
	                    break;
	                case 10:
	                    if (position != 4)
	                        throw new Exception("Clear CRC must be 4 bytes (2 ASCII)");
	                    _crc = new String(FieldData, 0, position);
	                    break;
	                case 11:
	                    break;
	                case 12:
	                	if (position != 8)
	                        throw new Exception("Format Code must be 8 bytes (4 ASCII)");
	                    _formatCode = new String(FieldData, 0, position);
	                    break;
	                default:
	                    throw new Exception();
	            }
	
	            FieldData = new byte[200];
	            CurrentField++;
	            position = 0;
	            break;
	        default:
	            if (position >= FieldData.length)
	                throw new Exception("Field must not exceed " + FieldData.length + " bytes");
	            FieldData[position++] = sData;
	            break;
	        }
            if (bDone)
            	break;
     	}
        
	}
	
	public String writeXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "CardSwipeData");
				serializer.attribute("", "Track1Data", fixForXML(_track1Data));
				serializer.attribute("", "Track2Data", fixForXML(_track2Data));
				serializer.attribute("", "Track3Data", fixForXML(_track3Data));
				serializer.attribute("", "EncryptionStatus", fixForXML(_encryptionStatus));
				serializer.attribute("", "MagnePrintStatus", fixForXML(_magnePrintStatus));
				serializer.attribute("", "MagnePrintData", fixForXML(_magnePrintData));
				serializer.attribute("", "DeviceSerialNumber", fixForXML(_deviceSerialNumber));
				serializer.attribute("", "SessionId", fixForXML(_sessionId));
				serializer.attribute("", "DUKPTSerialNumber", fixForXML(_dukptSerialNumber));
				serializer.attribute("", "CRC", fixForXML(_crc));
				serializer.attribute("", "FormatCode", fixForXML(_formatCode));
				serializer.attribute("", "Cardholder", fixForXML(_cardHolder));
				serializer.attribute("", "TransactionID", fixForXML(_transactionID));
				serializer.attribute("", "InvoiceNumber", fixForXML(_invoiceNumber));
				serializer.attribute("", "Amount", fixForXML(_amount));
				
				serializer.attribute("", "CustomerEmailAddress", fixForXML(_customerEmailAddress));
				serializer.attribute("", "PhoneNumber", fixForXML(_phoneNumber));
				serializer.attribute("", "Date", fixForXML(_date));
				serializer.attribute("", "LineOfBusiness", fixForXML(_lineOfBusines));
				serializer.attribute("", "userId", fixForXML(_userId));
			serializer.endTag("", "CardSwipeData");
			serializer.endDocument();
			
			return writer.toString();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	private String fixForXML(String s) {
		
		String ret = s;
		
		if (s != null)
			ret = ret.replace('\u0000', '_');
		else
			ret = "";
		
		return ret;
	}
	
	private void writeObject(ObjectOutputStream os) throws IOException {
		
		os.writeObject(writeXml());
	}
	
	private void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException {
	}
	
	public void setTransactionID(String value) {
		this._transactionID = value;
	}
	
	public void setInvoiceNumber(String value) {
		this._invoiceNumber = value;
	}
	
	public void setAmount(String value) {
		this._amount = value;
	}
	
	public void setEmailAddr(String value) {
		this._customerEmailAddress = value;
	}
	
	public void setPhoneNumber(String value) {
		this._phoneNumber = value;
	}
	
	public void setDate(String value) {
		this._date = value;
	}
	
	public String getTransactionID() {
		return this._transactionID;
	}
	
	public String getInvoiceNumber() {
		return this._invoiceNumber;
	}
	
	public String getAmount() {
		return this._amount;
	}
	
	public String getEmailAddr() {
		return this._customerEmailAddress;
	}
	
	public String getPhoneNumber() {
		return this._phoneNumber;
	}
	
	public String getDate() {
		return this._date;
	}
	
	public String getNameOnCard() {
		int start = _eMaskedData.indexOf('^') + 1;
		int end = _eMaskedData.indexOf('^', start);
		String nameOnCard = "Unknown";
		
		if (start >= 0 && end >= 0 && end > start) {
			try {
				nameOnCard = _eMaskedData.substring(start, end).trim();
			} catch (Exception e) {
				
			}
		}
		
		return nameOnCard;
	}
}
