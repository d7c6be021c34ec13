/*
 * Reads canTransfer. Only "true", in any letter case, yields true; a missing entry gives false.
 */
package cn.midaria.model.response;

public class TransferCheck extends DataHolder {

    public boolean canTransfer() {
        return Boolean.parseBoolean(this.getDataField("canTransfer"));
    }
}
