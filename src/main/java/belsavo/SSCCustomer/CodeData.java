/*
 * Holds one selectable entry: its list position, a code and its display name, read through two
 * getters.
 */
package belsavo.SSCCustomer;

public class CodeData {

    int position;
    String code;
    String codename;

    CodeData(int position, String code, String codename){
        this.position = position;
        this.code = code;
        this.codename = codename;
    }

    public String getCode() {
        return this.code;
    }

    public String getCodeName() {
        return this.codename;
    }
}
