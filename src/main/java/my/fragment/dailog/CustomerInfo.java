/*
 * Holds a customer's name, email address and mobile number as plain strings, read from or written
 * to JSON by Gson.
 */
package my.fragment.dailog;

import com.google.gson.annotations.SerializedName;

public class CustomerInfo {

    /**
     * The SerializedName values are the exact JSON keys, so renaming a Java field is harmless but
     * changing these strings breaks the mapping.
     */
    @SerializedName("Customer_Name")
    private String customer_Name;
    @SerializedName("Email_address")
    private String email_address;
    @SerializedName("Mobile_Number")
    private String mobile_Number;

    public String getCustomer_Name() {
        return customer_Name;
    }

    public String getEmail_address() {
        return email_address;
    }

    public String getMobile_Number() {
        return mobile_Number;
    }

    public void setCustomer_Name(String customer_Name) {
        this.customer_Name = customer_Name;
    }

    public void setEmail_address(String email_address) {
        this.email_address = email_address;
    }

    public void setMobile_Number(String mobile_Number) {
        this.mobile_Number = mobile_Number;
    }
}
