package app.live;

/**
 * The withdrawal contact and bank details just bound, posted sticky by the bank binding screen
 * for the withdrawal screens.
 */
public class BankInfoEvent {
    public String areaCode;
    public String phone;
    public String bankInfo;

    public void setData(String areaCode, String phone, String bankInfo) {
        this.areaCode = areaCode;
        this.phone = phone;
        this.bankInfo = bankInfo;
    }
}
