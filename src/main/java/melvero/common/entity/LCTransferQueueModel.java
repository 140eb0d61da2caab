/*
 * Mutable holder for one transfer queue entry. Identifiers, row number, descriptions and entry
 * time are kept as strings, quantity as a double and minutes left as an int. No setter parses or
 * checks its value.
 */
package melvero.common.entity;

public class LCTransferQueueModel {

	//Member variables
	private String LC_Transfer_Queue_ID;
	private String RowNum;
	private String LC_Wallet_Desc;
	private String LC_Transfer_Queue_Type_Desc;
	private String LC_Transfer_Queue_Status_Desc;
	/**
	 * Stored as received; no date parsing happens here.
	 */
	private String Entry_DateTime;
	/**
	 * Unlike the text fields, a new instance starts with 0 here and in TimeLeftinMinutes rather
	 * than null.
	 */
	private double Quantity;
	private int TimeLeftinMinutes;
	
	
	public String getEntry_DateTime() {
		return Entry_DateTime;
	}
	public String getLC_Transfer_Queue_ID() {
		return LC_Transfer_Queue_ID;
	}
	public String getLC_Transfer_Queue_Status_Desc() {
		return LC_Transfer_Queue_Status_Desc;
	}
	public String getLC_Transfer_Queue_Type_Desc() {
		return LC_Transfer_Queue_Type_Desc;
	}
	public String getLC_Wallet_Desc() {
		return LC_Wallet_Desc;
	}
	
	public double getQuantity() {
		return Quantity;
	}
	public String getRowNum() {
		return RowNum;
	}
	
	public void setEntry_DateTime(String entry_DateTime) {
		Entry_DateTime = entry_DateTime;
	}
	public void setLC_Transfer_Queue_ID(String lC_Transfer_Queue_ID) {
		LC_Transfer_Queue_ID = lC_Transfer_Queue_ID;
	}
	public void setLC_Transfer_Queue_Status_Desc(
			String lC_Transfer_Queue_Status_Desc) {
		LC_Transfer_Queue_Status_Desc = lC_Transfer_Queue_Status_Desc;
	}
	public void setLC_Transfer_Queue_Type_Desc(String lC_Transfer_Queue_Type_Desc) {
		LC_Transfer_Queue_Type_Desc = lC_Transfer_Queue_Type_Desc;
	}
	public void setLC_Wallet_Desc(String lC_Wallet_Desc) {
		LC_Wallet_Desc = lC_Wallet_Desc;
	}

	public void setQuantity(double quantity) {
		Quantity = quantity;
	}
	public void setRowNum(String rowNum) {
		RowNum = rowNum;
	}
	public void setTimeLeftinMinutes(int timeLeftinMinutes) {
		TimeLeftinMinutes = timeLeftinMinutes;
	}
	
}
