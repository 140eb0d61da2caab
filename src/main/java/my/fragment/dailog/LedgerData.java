/*
 * Plain data holder for one transaction ledger row, read by LedgerListAdapter to fill a list item.
 * Every field is a String with a getter and setter.
 */
package my.fragment.dailog;

/**
 * Model of Transaction ledger data
 */

public class LedgerData {
    /**
     * Amounts such as quantity, park, received and balance are stored as text, so sorting or
     * summing them needs parsing first. Fields never set stay null, and the adapter then shows the
     * literal word null.
     */
    private String indx, transId, transactionDate, transactionDetail,
            quantity, park, received, balance;

    public String getBalance() {
        return balance;
    }

    public String getIndx() {
        return indx;
    }

    public String getPark() {
        return park;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getReceived() {
        return received;
    }

    public String getTransId() {
        return transId;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public String getTransactionDetail() {
        return transactionDetail;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setIndx(String indx) {
        this.indx = indx;
    }

    public void setPark(String park) {
        this.park = park;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setReceived(String received) {
        this.received = received;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public void setTransactionDetail(String transactionDetail) {
        this.transactionDetail = transactionDetail;
    }
}
