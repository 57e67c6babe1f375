/*
 * Serializable holder for a success flag and a list of ExternalReturnMessage entries. The getters
 * hand back the stored references and the setters replace them, so nothing is copied.
 */
package app.defender.mobilapp.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class ExternalReturnResult implements Serializable {
    /**
     * Null until setSucess is called.
     */
    private Boolean                             success;
    private ArrayList<ExternalReturnMessage>    externalReturnMessages;
    
    public Boolean getSuccess() {
        return success;
    }
    public void setSucess(Boolean success) {
        this.success = success;
    }
    public ArrayList<ExternalReturnMessage> getExternalReturnMessages() {
        return externalReturnMessages;
    }
    public void setExternalReturnMessage(ArrayList<ExternalReturnMessage> externalReturnMessage) {
        this.externalReturnMessages = externalReturnMessage;
    }
}
