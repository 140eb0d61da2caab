package my.fragment.dailog;

/**
 * Model of Transaction ledger data
 */

public class LedgerData {
    /**
     * Every ledger value is kept as an unparsed String, so no numeric or date checks happen here.
     * Fields stay null until set.
     */
    private String indx, TransId, TransactionDate, TransactionDetail,
            Quantity, Park, Received, Balance;

    /**
     * Plain getters and setters for the transaction ledger row.
     */
    public String getBalance() {
        return Balance;
    }

    public String getIndx() {
        return indx;
    }

    public String getPark() {
        return Park;
    }

    public String getQuantity() {
        return Quantity;
    }

    public String getReceived() {
        return Received;
    }

    public String getTransId() {
        return TransId;
    }

    public String getTransactionDate() {
        return TransactionDate;
    }

    public String getTransactionDetail() {
        return TransactionDetail;
    }

    public void setBalance(String balance) {
        Balance = balance;
    }

    public void setIndx(String indx) {
        this.indx = indx;
    }

    public void setPark(String park) {
        Park = park;
    }

    public void setQuantity(String quantity) {
        Quantity = quantity;
    }

    public void setReceived(String received) {
        Received = received;
    }

    public void setTransId(String transId) {
        TransId = transId;
    }

    public void setTransactionDate(String transactionDate) {
        TransactionDate = transactionDate;
    }

    public void setTransactionDetail(String transactionDetail) {
        TransactionDetail = transactionDetail;
    }
}
