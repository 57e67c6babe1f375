/*
 * Holds one message text, which HttpConnectivity fills from a Message element of a reply or from
 * an exception's text.
 */
package app.defender.mobilapp.pojo;

import java.io.Serializable;

/**
 * One message of an ExternalReturnResult.
 */
public class ExternalReturnMessage implements Serializable {
    private String message;

    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
}
