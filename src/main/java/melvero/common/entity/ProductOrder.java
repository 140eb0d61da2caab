/*
 * Holds an order and its item lines, and builds orders from JSON response text.
 * ConvertJSONObjectToEntity reads one full order, including customer details and the nested item
 * list. ConvertJSONObjectToList reads an array of order summaries without customer contact details
 * or items. Both read every value with getString, parse numbers from that text and use the key
 * names in the FIELD_JSON constants. On a JSONException they print the trace and return what was
 * built so far instead of throwing.
 */
package melvero.common.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductOrder {

	/**
	 * The boxed Long ids stay null until set, unlike the double totals, which default to 0.
	 */
	Long CustomerId;
	String CustomerName;
	String CustomerUserName;
	String CustomerEmail;
	String CustomerPhone;
	String WalletAddress;
	double GrandTotal;
	double TotalLeoCoin;
	Long OrderId;
	String OrderDate;
	String Status;
	double Others;
	String CurrencySymbol;
	/**
	 * Null until set; only ConvertJSONObjectToEntity fills it.
	 */
	List<OrderItem> OrderItemList;
	
	public static String FIELD_JSON_CUSTOMER_ID = "CustomerId";
	public static String FIELD_JSON_CUSTOMER_NAME = "CustomerName";
	public static String FIELD_JSON_CUSTOMER_USERNAME = "CustomerUserName";
	public static String FIELD_JSON_CUSTOMER_EMAIL = "CustomerEmail";
	public static String FIELD_JSON_CUSTOMER_PHONE = "CustomerPhone";
	public static String FIELD_JSON_WALLET_ADDRESS = "WalletAddress";
	public static String FIELD_JSON_GRANDTOTAL = "GrandTotal";
	public static String FIELD_JSON_TOTALLEOCOIN = "TotalLeoCoin";
	public static String FIELD_JSON_ORDERID = "OrderId";
	public static String FIELD_JSON_ORDERDATE = "OrderDate";
	public static String FIELD_JSON_STATUS = "Status";
	public static String FIELD_JSON_OTHERS = "Others";
	public static String FIELD_JSON_ORDERITEMLIST = "OrderItemList";
	/**
	 * These four keys name fields of each object inside the OrderItemList array, not of the order
	 * itself.
	 */
	public static String FIELD_JSON_PRODUCTID = "ProductId";
	public static String FIELD_JSON_TITLE = "Title";
	public static String FIELD_JSON_QTY = "Qty";
	public static String FIELD_JSON_PRICE = "Price";
	public static String FIELD_JSON_CURRENCY_SYMBOL = "CurrencySymbol";
	
	/**
	 * Parses one order object. A missing key throws JSONException, which is caught, so the
	 * returned order keeps the fields set before that key and leaves the rest at null or 0. For
	 * example, without "Status" the order still has its ids and totals but no Others value,
	 * currency symbol or item list. A non-numeric value where a number is parsed throws
	 * NumberFormatException, which is not caught here.
	 */
	public static ProductOrder ConvertJSONObjectToEntity(String response){
		ProductOrder order = new ProductOrder();
		try {
			JSONObject obj = new JSONObject(response);
			
			// Numbers are read as text and then parsed, so "42" and 42 in the JSON both give 42L.
			order.setCustomerId(Long.parseLong(obj.getString(FIELD_JSON_CUSTOMER_ID)));
			order.setCustomerName(obj.getString(FIELD_JSON_CUSTOMER_NAME));
			order.setCustomerUserName(obj.getString(FIELD_JSON_CUSTOMER_USERNAME));
			order.setCustomerEmail(obj.getString(FIELD_JSON_CUSTOMER_EMAIL));
			order.setCustomerPhone(obj.getString(FIELD_JSON_CUSTOMER_PHONE));
			order.setWalletAddress(obj.getString(FIELD_JSON_WALLET_ADDRESS));
			order.setGrandTotal(Double.parseDouble(obj.getString(FIELD_JSON_GRANDTOTAL)));
			order.setTotalLeoCoin(Double.parseDouble(obj.getString(FIELD_JSON_TOTALLEOCOIN)));
			order.setOrderId(Long.parseLong(obj.getString(FIELD_JSON_ORDERID)));
			order.setOrderDate(obj.getString(FIELD_JSON_ORDERDATE));
			order.setStatus(obj.getString(FIELD_JSON_STATUS));
			order.setOthers(Double.parseDouble(obj.getString(FIELD_JSON_OTHERS)));
			order.setCurrencySymbol(obj.getString(FIELD_JSON_CURRENCY_SYMBOL));
			
			// The item list value is read as text and parsed again as a JSONArray; an empty array
			// yields an empty, non-null list.
			JSONArray itemList = new JSONArray(obj.getString(FIELD_JSON_ORDERITEMLIST));
			List<OrderItem> orderitems = new ArrayList<OrderItem>();
			int len = itemList.length();
			// Items are added in array order; one bad item ends the loop, and the list is then
			// never attached to the order.
			for (int i=0;i<len;i++){
				OrderItem oitm = new OrderItem();
				JSONObject inremObj = itemList.getJSONObject(i);
				oitm.setProductId(Long.parseLong(inremObj.getString(FIELD_JSON_PRODUCTID)));
				oitm.setTitle(inremObj.getString(FIELD_JSON_TITLE));
				oitm.setQty(Integer.parseInt(inremObj.getString(FIELD_JSON_QTY)));
				oitm.setPrice(Double.parseDouble(inremObj.getString(FIELD_JSON_PRICE)));
				orderitems.add(oitm);
			}
			order.setOrderItemList(orderitems);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return order;
	}
	
	/**
	 * Parses a JSON array of order summaries. Each order is added only after all its fields parse,
	 * so on a JSONException the list holds the orders before the failing one; e.g. if the third
	 * object lacks "Status", two orders are returned. Customer name, user name, e-mail, phone and
	 * the item list stay null in these orders.
	 */
	public static List<ProductOrder> ConvertJSONObjectToList(String response){
		
		List<ProductOrder> orders = new ArrayList<ProductOrder>();
		
		try {
			JSONArray jArr = new JSONArray(response);
			int len = jArr.length();
			for(int i=0;i<len;i++){
				JSONObject jObj = jArr.getJSONObject(i);
				ProductOrder order = new ProductOrder();
			
				order.setCustomerId(Long.parseLong(jObj.getString(FIELD_JSON_CUSTOMER_ID)));
				order.setWalletAddress(jObj.getString(FIELD_JSON_WALLET_ADDRESS));
				order.setGrandTotal(Double.parseDouble(jObj.getString(FIELD_JSON_GRANDTOTAL)));
				order.setTotalLeoCoin(Double.parseDouble(jObj.getString(FIELD_JSON_TOTALLEOCOIN)));
				order.setOrderId(Long.parseLong(jObj.getString(FIELD_JSON_ORDERID)));
				order.setOrderDate(jObj.getString(FIELD_JSON_ORDERDATE));
				order.setStatus(jObj.getString(FIELD_JSON_STATUS));
				order.setOthers(Double.parseDouble(jObj.getString(FIELD_JSON_OTHERS)));
				order.setCurrencySymbol(jObj.getString(FIELD_JSON_CURRENCY_SYMBOL));
				
				orders.add(order);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return orders;
	}
	
	public String getCurrencySymbol() {return CurrencySymbol;}
	public String getCustomerEmail() {return CustomerEmail;}
	public Long getCustomerId() {return CustomerId;}
	public String getCustomerName() {return CustomerName;}
	public String getCustomerPhone() {	return CustomerPhone;}
	public String getCustomerUserName() {return CustomerUserName;}
	public double getGrandTotal() {return GrandTotal;}
	public String getOrderDate() {return OrderDate;}
	public Long getOrderId() {return OrderId;}
	public List<OrderItem> getOrderItemList() {return OrderItemList;}
	public double getOthers() {return Others;}
	public String getStatus() {return Status;}
	public double getTotalLeoCoin() {return TotalLeoCoin;}
	public String getWalletAddress() {return WalletAddress;}
	
	public void setCurrencySymbol(String currencySymbol) {this.CurrencySymbol = currencySymbol;}
	public void setCustomerEmail(String customerEmail) {this.CustomerEmail = customerEmail;}
	public void setCustomerId(Long customerId) {this.CustomerId = customerId;}
	public void setCustomerName(String customerName) {this.CustomerName = customerName;}
	public void setCustomerPhone(String customerPhone) {this.CustomerPhone = customerPhone;}
	public void setCustomerUserName(String customerUserName) {this.CustomerUserName = customerUserName;}
	public void setGrandTotal(double grandTotal) {this.GrandTotal = grandTotal;}
	public void setOrderDate(String orderDate) {this.OrderDate = orderDate;}
	public void setOrderId(Long orderId) {this.OrderId = orderId;}
	public void setOrderItemList(List<OrderItem> orderItemList) {this.OrderItemList = orderItemList;}
	public void setOthers(double others) {this.Others = others;}
	public void setStatus(String status) {this.Status = status;}
	public void setTotalLeoCoin(double totalLeoCoin) {this.TotalLeoCoin = totalLeoCoin;}
	public void setWalletAddress(String walletAddress) {this.WalletAddress = walletAddress;}
}
